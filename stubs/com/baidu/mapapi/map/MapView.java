// Stand-in for the Baidu map SDK (2.x API) written from the app's callers: lets the app run without it.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A plain map view: a grid drawn around the controller's centre, overlays drawn on it, children
 * placed at map points (MapView.LayoutParams). A tap becomes onMapClick with the point under it, using
 * a linear projection of 360 / (256 * 2^zoom) degrees per pixel around the centre.
 */
public class MapView extends ViewGroup {
	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final Paint mGridPaint = new Paint();
	private MKMapTouchListener mTouchListener;
	private float mDownX, mDownY;
	private boolean mTapping;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
		mGridPaint.setColor(Color.rgb(210, 205, 190));
	}

	public MapController getController() {
		return mController;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		mTouchListener = listener;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	private double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, mController.getZoom()));
	}

	/** The screen position of point in this view. */
	Point toPixels(GeoPoint point) {
		GeoPoint c = mController.getCenter();
		double dpp = degreesPerPixel();
		return new Point((int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - c.getLongitudeE6()) / 1e6 / dpp),
				(int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - c.getLatitudeE6()) / 1e6 / dpp));
	}

	/** The map point under the screen position x, y of this view. */
	GeoPoint fromPixels(float x, float y) {
		GeoPoint c = mController.getCenter();
		double dpp = degreesPerPixel();
		return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - getHeight() / 2.0) * dpp * 1e6),
				(int) Math.round(c.getLongitudeE6() + (x - getWidth() / 2.0) * dpp * 1e6));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = 0, top = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point p = lp.point != null ? toPixels(lp.point) : new Point(0, 0);
				left = p.x + lp.x;
				top = p.y + lp.y;
				if (lp.alignment == LayoutParams.BOTTOM_CENTER) {
					left -= w / 2;
					top -= h;
				}
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(240, 237, 228));
		int step = 64;
		for (int x = 0; x < getWidth(); x += step) {
			canvas.drawLine(x, 0, x, getHeight(), mGridPaint);
		}
		for (int y = 0; y < getHeight(); y += step) {
			canvas.drawLine(0, y, getWidth(), y, mGridPaint);
		}
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mTapping = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) {
				mTapping = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTapping) {
				GeoPoint point = fromPixels(event.getX(), event.getY());
				boolean used = false;
				for (int i = mOverlays.size() - 1; i >= 0 && !used; i--) {
					used = mOverlays.get(i).tap(point, this);
				}
				if (!used && mTouchListener != null) {
					mTouchListener.onMapClick(point);
				}
			}
			mTapping = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTapping = false;
			break;
		default:
			break;
		}
		return true;
	}

	/** Places a child at a map point, shifted by x, y pixels and aligned by alignment. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
