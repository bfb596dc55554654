/*
 * Tests OrderDetailedActivity opened from the order list's second type button: the goods line,
 * discount, packing and delivery charges, invoice title and total, delivery, the result returned
 * to the list, and printing through a share chooser. setUp clears HomeActivity's static order
 * count, waits for the default list and switches type; openDetail taps a row, builds the detail
 * from the intent home started, waits for its goods lines and keeps that intent in started for the
 * order-number checks.
 */
package com.wechat.order.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.daoshun.lib.listview.PullToRefreshListView;
import com.wechat.order.R;
import com.wechat.order.TestSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailedActivityTest {
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend(true);
	private HomeActivity home;
	private PullToRefreshListView pull;
	private ListView list;
	private Intent started;

	@Before
	public void setUp() throws Exception {
		// The count is static and survives between tests, so it is reset before home is built.
		HomeActivity.mOrderCount = 0;
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View root = home.getSupportFragmentManager().findFragmentByTag("fragment" + R.id.module_order).getView();
		pull = (PullToRefreshListView) root.findViewById(R.id.order_listview);
		list = pull.getRefreshableView();
		TestSupport.waitFor(() -> !pull.isRefreshing() && list.getAdapter().getCount() == 4); // the new orders
		root.findViewById(R.id.order_type_two).performClick();
		// The second type holds two orders plus the leading entry.
		TestSupport.waitFor(() -> !pull.isRefreshing() && list.getAdapter().getCount() == 3);
	}

	@Test
	public void detailShowsGoodsExtrasInvoiceAndTotalDeliversAndBackDropsItFromList() throws Exception {
		OrderDetailedActivity detail = openDetail(2); // undelivered
		assertEquals(View.VISIBLE, detail.findViewById(R.id.newcustomereduce).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.invoice_title).getVisibility());
		detail.findViewById(R.id.title_left_layout).performClick();
		// Leaving without delivering returns RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());

		detail = openDetail(1);
		assertEquals("宫保鸡丁盖饭", text(detail, R.id.name));
		assertEquals("单价：￥18.00", text(detail, R.id.price));
		assertEquals("数量：2", text(detail, R.id.num));
		assertEquals("满30减5元", text(detail, R.id.man_jian));
		assertEquals("单价：￥-5元", text(detail, R.id.man_jian_price));
		assertEquals("单价：￥1.0元", text(detail, R.id.page_price));
		assertEquals("单价：￥3.0元", text(detail, R.id.send_price));
		assertEquals("郑州国贸科技有限公司", text(detail, R.id.invoice_title));
		// 2 × 18.00 − 5 + 1.0 packing + 3.0 delivery = 35.00.
		assertEquals("35.00", text(detail, R.id.order_price));
		assertEquals("订单号：" + started.getStringExtra("ordernum"), text(detail, R.id.order_num));

		detail.findViewById(R.id.send).performClick();
		TestSupport.waitFor(() -> "配送成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.title_left_layout).performClick();
		// Once delivered, leaving returns RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		// On that result home removes the delivered row at once, leaving one order plus the
		// leading entry.
		assertEquals(2, list.getAdapter().getCount());
		pull.setRefreshing(true); // the backend no longer holds it as to deliver either
		TestSupport.waitFor(() -> !pull.isRefreshing() && list.getAdapter().getCount() == 2);
	}

	@Test
	public void printHandsTheReceiptTextToTheChooser() throws Exception {
		OrderDetailedActivity detail = openDetail(1);
		detail.findViewById(R.id.print).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent, which carries the receipt as plain text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String receipt = send.getStringExtra(Intent.EXTRA_TEXT);
		for (String line : new String[] { "订单号：" + started.getStringExtra("ordernum"), "李娜", "13811110002",
				"宫保鸡丁盖饭  x2  单价：￥18.00", "合计：￥35.00" }) {
			assertTrue(line, receipt.contains(line));
		}
	}

	/** Taps the row at position (1 = first) and opens the detail it asks for. */
	private OrderDetailedActivity openDetail(int position) throws Exception {
		// The row view is built fresh and passed along with its position as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		started = TestSupport.nextStarted(home);
		final OrderDetailedActivity detail = Robolectric.buildActivity(OrderDetailedActivity.class, started)
				.setup().get();
		final LinearLayout lines = (LinearLayout) detail.findViewById(R.id.order_list_layout);
		// The detail fills this layout after its request returns; a second child means the goods
		// lines have been added.
		TestSupport.waitFor(() -> lines.getChildCount() > 1);
		return detail;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
