// Stand-in for the Baidu map SDK (2.x API) written from the app's callers: lets the app run without it.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A marked point of an ItemizedOverlay.
 */
public class OverlayItem {
	final GeoPoint mPoint;
	final String mTitle;
	final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}
}
