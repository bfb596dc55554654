// Stand-in for the Getui push SDK (2.x API) written from the app's callers: lets the app run without it.
package com.igexin.sdk;

import android.content.Context;

/**
 * Push service handle; the stand-in connects to no push service, so initialize does nothing.
 */
public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}
}
