// Stand-in for the Baidu map SDK (2.x API) written from the app's callers: lets the app run without it.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Holds the centre and zoom level of a MapView (no animation: animateTo moves at once).
 */
public class MapController {
	private final MapView mMapView;
	private GeoPoint mCenter = new GeoPoint(39915000, 116404000);
	private float mZoom = 12f;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			mCenter = point;
			mMapView.refresh();
		}
	}

	/** Sets the zoom level (3 to 19) and returns the level set. */
	public float setZoom(float zoom) {
		mZoom = Math.max(3f, Math.min(19f, zoom));
		mMapView.refresh();
		return mZoom;
	}

	GeoPoint getCenter() {
		return mCenter;
	}

	float getZoom() {
		return mZoom;
	}
}
