/*
 * Tests the order list fragment in HomeActivity: the four state buttons, confirming, cancelling,
 * recovering and delivering orders with the badge count that follows, the search dialog, a failing
 * backend, paging, and dialing the customer. open builds home and waits for a given number of
 * rows, and showType presses a button and waits again; row, item and rows all step over the
 * adapter's leading entry. The static HomeActivity.mOrderCount is cleared before each test so the
 * badge starts from zero.
 */
package com.wechat.order.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.daoshun.lib.listview.PullToRefreshBase.Mode;
import com.daoshun.lib.listview.PullToRefreshListView;
import com.wechat.order.R;
import com.wechat.order.TestSupport;
import com.wechat.order.net.data.OrderList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend(true);
	private HomeActivity home;
	private View root;
	private PullToRefreshListView list;

	@Before
	public void setUp() {
		HomeActivity.mOrderCount = 0;
	}

	@Test
	public void fourButtonsListOrdersByStateNewestFirstAndPullDownReloads() throws Exception {
		open(3);
		assertRow(row(list, 0), "王芳", "13811110003", "经三路66号", "￥26.00");
		int[] buttons = { R.id.order_type_two, R.id.order_type_three, R.id.order_type_four };
		// Expected rows for the second, third and fourth buttons in turn.
		int[] counts = { 2, 6, 2 };
		for (int i = 0; i < 3; i++) {
			showType(buttons[i], counts[i]);
			assertTrue(root.findViewById(buttons[i]).isSelected());
		}
		assertRow(row(list, 0), "赵磊", "13811110006", "东风路9号", "￥20.00");
		// Orders under the fourth button show a recovery button.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.order_recovery_btn).getVisibility());

		showType(R.id.order_type_one, 3);
		TestSupport.placeOrder("Sun", "13811119999", "3:2");
		drag(list, 400);
		waitRows(list, 4);
		assertRow(row(list, 0), "Sun", "13811119999", "郑州市金水区花园路1号", "￥29.00");
		// Placing one more order raises the new-order count, and the badge, to four.
		assertEquals("4", badge());
	}

	@Test
	public void confirmCancelRestoreAndDeliverChangeTheBackendListAndBadge() throws Exception {
		open(3);
		String confirmed = item(list, 0).getId();
		row(list, 0).findViewById(R.id.order_ok_btn).performClick();
		Intent detail = TestSupport.nextStarted(home);
		assertEquals(OrderDetailedActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(confirmed, detail.getStringExtra("orderid"));
		// Confirming opens the order's detail with type "1"; the row leaves the new list and the
		// badge drops from 3 to 2.
		assertEquals("1", detail.getStringExtra("ordertype"));
		waitRows(list, 2);
		assertEquals("2", badge());

		String cancelled = item(list, 0).getId();
		row(list, 0).findViewById(R.id.order_cancel_btn).performClick();
		assertEquals("确认失效吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Answering no leaves both rows.
		assertEquals(2, rows(list));
		row(list, 0).findViewById(R.id.order_cancel_btn).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitRows(list, 1);
		assertEquals("1", badge());

		showType(R.id.order_type_four, 3);
		// The cancelled order now heads the fourth list, which has grown from two rows to three.
		assertEquals(cancelled, item(list, 0).getId());
		row(list, 0).findViewById(R.id.order_recovery_btn).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitRows(list, 2);
		assertEquals("1", badge()); // a recover handles no new order

		showType(R.id.order_type_two, 4);
		assertEquals("1", badge());
		// The recovered order joins the second list below the confirmed one.
		assertEquals(confirmed, item(list, 0).getId());
		assertEquals(cancelled, item(list, 1).getId());
		row(list, 0).findViewById(R.id.order_wait_btn).performClick();
		waitRows(list, 3);
		assertEquals("配送成功", ShadowToast.getTextOfLatestToast());
		// The delivered order heads the third list, which grows from six to seven.
		showType(R.id.order_type_three, 7);
		assertEquals(confirmed, item(list, 0).getId());
	}

	@Test
	public void searchListsMatchingOrdersClearEmptiesAndPickOpensDetail() throws Exception {
		open(3);
		root.findViewById(R.id.title_right_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText edit = (EditText) dialog.findViewById(R.id.search_edit);
		PullToRefreshListView found = (PullToRefreshListView) dialog.findViewById(R.id.search_listview);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty keyword starts no search.
		assertFalse(found.isRefreshing());
		edit.setText("13811110001");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitRows(found, 3);
		assertEquals("张伟", text(row(found, 0), R.id.order_user_name));
		dialog.findViewById(R.id.clean_layout).performClick();
		assertEquals("", edit.getText().toString());
		// Clearing empties both the keyword and the results.
		assertEquals(0, rows(found));

		edit.setText("张伟");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitRows(found, 3);
		found.getRefreshableView().performItemClick(null, 1, 1); // new: no detail
		assertNull(shadowOf(home).getNextStartedActivity());
		String id = item(found, 1).getId();
		found.getRefreshableView().performItemClick(null, 2, 2);
		Intent detail = TestSupport.nextStarted(home);
		assertEquals(id, detail.getStringExtra("orderid"));
		assertEquals("2", detail.getStringExtra("ordertype"));
		// Opening a detail closes the dialog, and the main list keeps its rows.
		assertFalse(dialog.isShowing());
		waitRows(list, 3);
	}

	@Test
	public void searchResultsAcceptIntoDetailCancelTheirRowAndCarryTheRemark() throws Exception {
		// One more order for this phone gives four new orders in all and a fourth search result.
		TestSupport.placeOrder("王芳", "13811110003", "3:1");
		open(4);
		root.findViewById(R.id.title_right_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText edit = (EditText) dialog.findViewById(R.id.search_edit);
		PullToRefreshListView found = (PullToRefreshListView) dialog.findViewById(R.id.search_listview);
		edit.setText("13811110003");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitRows(found, 4); // new, new 少放辣, delivering 多放葱, delivering
		row(found, 1).findViewById(R.id.order_ok_btn).performClick();
		Intent detail = TestSupport.nextStarted(home);
		assertEquals("1 少放辣", detail.getStringExtra("ordertype") + " " + detail.getStringExtra("orderRemark"));
		// Accepting from the results lowers the badge from 4 to 3.
		assertEquals("3", badge());

		row(found, 0).findViewById(R.id.order_cancel_btn).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		// The cancelled result stays in place with its type changed to "3" and can be recovered.
		TestSupport.waitFor(() -> "3".equals(item(found, 0).getOrderType()));
		assertEquals(View.VISIBLE, row(found, 0).findViewById(R.id.order_recovery_btn).getVisibility());
		assertEquals("2", badge());

		found.getRefreshableView().performItemClick(null, 3, 3);
		assertEquals("多放葱", TestSupport.nextStarted(home).getStringExtra("orderRemark"));
	}

	@Test
	public void failedRequestShowsNetworkErrorAndKeepsList() throws Exception {
		open(3);
		// With the server stopped, every later request fails.
		backend.server.stop();
		backend.server = null;
		drag(list, 400);
		// A failed reload keeps the three rows and shows the network error.
		waitRows(list, 3);
		assertEquals(home.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		root.findViewById(R.id.order_type_two).performClick();
		waitRows(list, 3);
		assertEquals(home.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullUpLoadsNextPageWhileMoreRemainThenStops() throws Exception {
		for (int i = 0; i < 10; i++) {
			TestSupport.placeOrder("c" + i, "1390000000" + i, "1:1,2:1");
		}
		// Ten placed orders plus the three seeded new ones make 13; the first page shows 10 of
		// them.
		open(10);
		assertEquals(Mode.BOTH, list.getMode());
		toEndAndPullUp();
		waitRows(list, 13);
		assertEquals("刘洋", item(list, 12).getName());
		// The last page turns pull-up off, so a further pull-up starts no refresh.
		assertEquals(Mode.PULL_FROM_START, list.getMode());
		toEndAndPullUp();
		assertFalse(list.isRefreshing());
	}

	@Test
	public void callCustomerFromRowAndDetail() throws Exception {
		open(3);
		row(list, 0).findViewById(R.id.order_user_phone).performClick(); // new: no call
		// Tapping the phone on a new order dials nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
		showType(R.id.order_type_two, 2);
		row(list, 0).findViewById(R.id.order_user_phone).performClick();
		assertEquals("tel:13811110002", dial(shadowOf(home).getNextStartedActivity()));

		list.getRefreshableView().performItemClick(null, 1, 1);
		OrderDetailedActivity detail = Robolectric.buildActivity(OrderDetailedActivity.class,
				TestSupport.nextStarted(home)).setup().get();
		detail.findViewById(R.id.call_phone).performClick();
		assertEquals("tel:13811110002", dial(shadowOf(detail).getNextStartedActivity()));
	}

	@Test
	public void typeButtonAfterAFailedFirstLoadLoadsThatType() throws Exception {
		// Nothing listens on port 1, so the first load fails and shows no rows; the property is
		// then pointed back at the backend.
		System.setProperty("wechat.order.server", "http://127.0.0.1:1");
		open(0);
		System.setProperty("wechat.order.server", backend.server.url());
		showType(R.id.order_type_two, 2);
		assertTrue(root.findViewById(R.id.order_type_two).isSelected());
	}

	private static String dial(Intent intent) {
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		return intent.getDataString();
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	private String badge() {
		TextView badge = (TextView) home.findViewById(R.id.notification);
		// A hidden badge reads as "".
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	private void open(int rows) throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		root = home.getSupportFragmentManager().findFragmentByTag("fragment" + R.id.module_order).getView();
		list = (PullToRefreshListView) root.findViewById(R.id.order_listview);
		waitRows(list, rows);
	}

	private void showType(int button, int count) throws Exception {
		root.findViewById(button).performClick();
		waitRows(list, count);
	}

	private void toEndAndPullUp() {
		// Selecting past the last row scrolls to the end, so the drag pulls from the bottom.
		list.getRefreshableView().setSelection(rows(list));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(list, -400);
	}

	private static int rows(PullToRefreshListView l) {
		return l.getRefreshableView().getAdapter().getCount() - 1; // less the header
	}

	private static void waitRows(PullToRefreshListView l, int n) throws Exception {
		TestSupport.waitFor(() -> !l.isRefreshing() && rows(l) == n);
	}

	private static OrderList item(PullToRefreshListView l, int i) {
		// The item is the OrderList bean behind the row, read for its id, type and name.
		return (OrderList) l.getRefreshableView().getAdapter().getItem(i + 1);
	}

	private static View row(PullToRefreshListView l, int i) {
		ListView lv = l.getRefreshableView();
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void assertRow(View row, String name, String phone, String address, String price) {
		assertTrue(text(row, R.id.order_num).matches("订单号：\\d{12}"));
		// The time is ten digit-or-hyphen characters, a space and hh:mm.
		assertTrue(text(row, R.id.order_time).matches("[-\\d]{10} \\d\\d:\\d\\d"));
		assertEquals(name, text(row, R.id.order_user_name));
		assertEquals(phone, text(row, R.id.order_user_phone));
		assertTrue(text(row, R.id.order_user_address).contains(address));
		assertTrue(text(row, R.id.order_price).startsWith(price));
	}

	/** Drags by dy pixels (down when positive) and lets go. */
	private static void drag(View v, float dy) {
		// The starting y keeps both ends of the drag at 10 or more: dy 400 goes from 10 to 410 and
		// dy −400 from 410 to 10.
		float y = dy > 0 ? 10 : 10 - dy;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

}
