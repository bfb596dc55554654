// Stand-in for the Baidu map SDK (2.x API) written from the app's callers: lets the app run without it.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Something drawn over a MapView (kept in MapView.getOverlays()).
 */
public class Overlay {

	void draw(Canvas canvas, MapView mapView) {
	}

	/** A tap at point; true when the overlay used it. */
	boolean tap(GeoPoint point, MapView mapView) {
		return false;
	}
}
