/*
 * Checks the place picker. A device position fixed through the baidu.location system property must
 * open the map at that fix with its place labelled. A tap elsewhere must relabel it with the place
 * under the tap, and the done button must finish with that place's address and coordinates as the
 * result. label reads the label as the MapView's first child.
 */
package com.wechat.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.wechat.order.R;
import com.wechat.order.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectMapActivityTest {

	@After
	public void tearDown() {
		// Clears the fixed position so it cannot leak into other tests.
		System.clearProperty("baidu.location");
	}

	@Test
	public void mapStartsAtTheFixATapNamesThePlaceUnderItAndDoneReturnsIt() throws Exception {
		System.setProperty("baidu.location", "34.754320,113.668390");
		SelectMapActivity map = Robolectric.buildActivity(SelectMapActivity.class).setup().get();
		final MapView view = (MapView) map.findViewById(R.id.bmapsView);
		TestSupport.waitFor(() -> "河南省郑州市二七区二七广场".equals(label(view)));

		// At zoom 13 with 256-pixel tiles the world is 2,097,152 pixels wide, so one pixel is
		// about 0.000172 degrees, and the tap lands about 98 pixels right of the centre and 13
		// below it.
		double degreesPerPixel = 360 / (256 * Math.pow(2, 13));
		float x = view.getWidth() / 2f + (float) ((113.685170 - 113.668390) / degreesPerPixel);
		float y = view.getHeight() / 2f + (float) ((34.754320 - 34.752160) / degreesPerPixel);
		long now = SystemClock.uptimeMillis();
		// A down and then an up 50 ms later at the same point make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.waitFor(() -> "河南省郑州市管城回族区紫荆山路68号".equals(label(view)));

		map.findViewById(R.id.title_right_layout).performClick();
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		assertEquals("河南省郑州市管城回族区紫荆山路68号", result.getStringExtra("address"));
		// Each coordinate may be off by one pixel's worth of degrees.
		assertEquals(113.685170, Double.parseDouble(result.getStringExtra("lon")), degreesPerPixel);
		assertEquals(34.752160, Double.parseDouble(result.getStringExtra("lat")), degreesPerPixel);
	}

	private static String label(MapView view) {
		// Returns null until the map has added its label view.
		return view.getChildCount() == 0 ? null : ((TextView) view.getChildAt(0)).getText().toString();
	}
}
