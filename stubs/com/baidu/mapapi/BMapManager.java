// Stand-in for the Baidu map SDK (2.x API) written from the app's callers: lets the app run without it.
package com.baidu.mapapi;

import android.content.Context;

/**
 * The map engine handle the application keeps; the stand-in has no engine, so start and stop do
 * nothing.
 */
public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
