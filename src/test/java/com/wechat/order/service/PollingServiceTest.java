/*
 * Tests PollingService against the shared backend. HomeActivity.mOrderCount is static state that
 * both the service and home screen see. In the first test the home screen shows 4 rows and a badge
 * of 3 before the service starts. A new order must then appear in the list, raise the badge to 4
 * and start OrderService. In the second test, each new order must produce exactly one broadcast,
 * even after 30 s of further polling. Signing out must then make the service stop itself.
 */
package com.wechat.order.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.daoshun.lib.listview.PullToRefreshListView;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.TestSupport;
import com.wechat.order.activity.HomeActivity;
import com.wechat.order.net.data.OrderList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PollingServiceTest {
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend(true);
	private ServiceController<PollingService> polling;

	@Before
	public void setUp() {
		// The static count survives from one test to the next in the same runner, so it is reset
		// before each test.
		HomeActivity.mOrderCount = 0;
	}

	@After
	public void tearDown() {
		polling.destroy();
	}

	@Test
	public void orderPlacedWhileHomeIsOpenRaisesBadgeRingsAndShowsInNewOrders() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View root = home.getSupportFragmentManager().findFragmentByTag("fragment" + R.id.module_order).getView();
		final ListAdapter rows = ((PullToRefreshListView) root.findViewById(R.id.order_listview))
				.getRefreshableView().getAdapter();
		final TextView badge = (TextView) home.findViewById(R.id.notification);
		TestSupport.waitFor(() -> rows.getCount() == 4 && "3".equals(badge.getText().toString()));
		// Clears earlier starts, so the check at the end sees only the service started after the
		// new order.
		shadowOf(home).clearStartedServices();

		polling = Robolectric.buildService(PollingService.class, new Intent("android.intent.action.RUN"));
		polling.create().startCommand(0, 1);
		TestSupport.placeOrder("x", "13811119999", "3:2");
		// The new order is expected at adapter position 1, identified by its phone number.
		TestSupport.waitFor(() -> rows.getCount() == 5 && "13811119999".equals(((OrderList) rows.getItem(1)).getPhone()));
		assertEquals("4", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(OrderService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void broadcastsOncePerNewOrderNotAgainAndStopsWhenSignedOut() throws Exception {
		// 3 is the count that the badge shows for the seed. With it preset, only the two orders
		// placed next are new, so two broadcasts are expected.
		HomeActivity.mOrderCount = 3;
		TestSupport.placeOrder("x", "13811119999", "3:2");
		TestSupport.placeOrder("x", "13811118888", "3:2");
		polling = Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
		TestSupport.waitFor(() -> heard() == 2);
		// Another 30 s of polling must not add a broadcast, which proves that an order is
		// announced only once.
		settle();
		assertEquals(2, heard());
		TestSupport.placeOrder("x", "13811117777", "3:2");
		TestSupport.waitFor(() -> heard() == 3);
		settle();
		assertEquals(3, heard());

		// Deleting the stored user ends the session, and the service must stop itself within one
		// more settle.
		OrderApplication.mUserInfo.delUserInfo();
		settle();
		assertTrue(shadowOf(polling.get()).isStoppedBySelf());
	}

	private int heard() {
		// Counts every broadcast the service has sent since it was created, so the total only
		// grows.
		return shadowOf(polling.get()).getBroadcastIntents().size();
	}

	/** Lets 30 s of polling pass. */
	private static void settle() throws InterruptedException {
		// Each round advances the main looper by one second and gives background threads 50 ms of
		// real time. Thirty rounds give 30 s of looper time in about 1.5 s.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(50);
		}
	}

}
