// Stand-in for the Baidu map SDK (2.x API) written from the app's callers: lets the app run without it.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Overlay drawing one marker per item, its bottom centre on the item's point. A tap on a marker calls
 * onTap(index).
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		mMarker = marker;
	}

	public void addItem(Item item) {
		mItems.add(item);
	}

	/** Called when the marker of item index is tapped; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Called for every tap on the map; calls onTap(index) for the marker under point, if any. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.toPixels(point);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Point p = mapView.toPixels(mItems.get(i).mPoint);
			int half = markerWidth() / 2;
			if (tap.x >= p.x - half && tap.x <= p.x + half && tap.y >= p.y - markerHeight() && tap.y <= p.y) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	boolean tap(GeoPoint point, MapView mapView) {
		return onTap(point, mapView);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (mMarker == null) {
			return;
		}
		for (Item item : mItems) {
			Point p = mapView.toPixels(item.mPoint);
			mMarker.setBounds(p.x - markerWidth() / 2, p.y - markerHeight(), p.x + markerWidth() / 2, p.y);
			mMarker.draw(canvas);
		}
	}

	private int markerWidth() {
		return mMarker != null && mMarker.getIntrinsicWidth() > 0 ? mMarker.getIntrinsicWidth() : 20;
	}

	private int markerHeight() {
		return mMarker != null && mMarker.getIntrinsicHeight() > 0 ? mMarker.getIntrinsicHeight() : 20;
	}
}
