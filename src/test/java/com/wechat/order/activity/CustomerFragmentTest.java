/*
 * Exercises the customer list inside HomeActivity with a signed-in backend. open() starts
 * HomeActivity on the customer module and waits out the first load and the version question.
 * click() switches the group tab and waits for the reload. The tests cover paging by pull-up,
 * reloading by pull-down, and moving a customer to another group by long press, both in the list
 * and in the search dialog. names() reads each row's name through the adapter, starting at
 * position 1.
 */
package com.wechat.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daoshun.lib.listview.PullToRefreshBase.Mode;
import com.daoshun.lib.listview.PullToRefreshListView;
import com.wechat.order.R;
import com.wechat.order.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerFragmentTest {
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend(true);
	private HomeActivity home;
	private PullToRefreshListView list;

	@Test
	public void groupsListCustomersAndPullUpPagesUntilNothingRemains() throws Exception {
		// Eight extra orders from new phone numbers are placed before opening, so the default
		// group holds more customers than one page.
		for (int i = 0; i < 8; i++) {
			TestSupport.placeOrder("新客" + i, "1390000000" + i, "1:1");
		}
		open();
		assertTrue(home.findViewById(R.id.customer_type_two).isSelected());
		// The first page has ten names with the newest order's customer on top, and Mode.BOTH
		// means pulling up for more is still allowed.
		assertEquals(10, names().size());
		assertEquals("新客7", names().get(0));
		assertEquals(Mode.BOTH, list.getMode());

		// Selecting position 10 scrolls to the end, so the upward drag of 300 pixels pulls from
		// the end and asks for the next page.
		list.getRefreshableView().setSelection(10);
		TestSupport.waitFor(() -> list.getRefreshableView().getLastVisiblePosition() == 10);
		drag(-300);
		TestSupport.waitFor(() -> !list.isRefreshing());
		// The second page adds just one name, 11 in all. Being short, it switches the list to
		// PULL_FROM_START, so no further pull-up is offered.
		assertEquals(11, names().size());
		assertEquals("王芳", names().get(10));
		assertEquals(Mode.PULL_FROM_START, list.getMode());

		TestSupport.placeOrder("新客99", "13900000099", "1:1");
		// Refreshing from the start reloads page one: back to ten names, with the order placed
		// just before it on top.
		list.setRefreshing(true);
		TestSupport.waitFor(() -> !list.isRefreshing());
		assertEquals(10, names().size());
		assertEquals("新客99", names().get(0));

		click(R.id.customer_type_one);
		assertEquals(List.of("李娜", "张伟"), names());
		// Position 1 is the second customer in this group, since names() counts customers from
		// position 1.
		View row = list.getRefreshableView().getAdapter().getView(1, null, list.getRefreshableView());
		assertEquals("老王家常菜馆", text(row, R.id.shop));
		assertEquals("13811110002", text(row, R.id.phone));
		assertEquals("郑州市金水区农业路18号国贸中心1208", text(row, R.id.address));
		// The time is checked only by its format, as its value depends on when the data was
		// written.
		assertTrue(text(row, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		click(R.id.customer_type_three);
		assertEquals(List.of("赵磊"), names());
	}

	@Test
	public void longPressMovesCustomerToAnotherGroup() throws Exception {
		open();
		click(R.id.customer_type_one);
		// The long-press dialog's buttons name the groups the customer can move to.
		AlertDialog move = longPress(list, 1);
		assertEquals("普通客户", move.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The negative button moves the customer, so this group keeps one name and the third group
		// lists the moved customer after its own.
		move.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("张伟"), names());
		click(R.id.customer_type_three);
		assertEquals(List.of("赵磊", "李娜"), names());
	}

	@Test
	public void searchListsMatchesAndLongPressMovesOneFromThere() throws Exception {
		open();
		// The search button is in the customer fragment's title, and the fragment is found by the
		// tag "fragment" plus the module id.
		home.getSupportFragmentManager().findFragmentByTag("fragment" + R.id.module_customer).getView()
				.findViewById(R.id.title_right_layout).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		final PullToRefreshListView found = (PullToRefreshListView) search.findViewById(R.id.search_listview);
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		// With the search box empty, no request starts, so the result list is not refreshing.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertFalse(found.isRefreshing());

		edit.setText("花园路");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> !found.isRefreshing());
		assertEquals(List.of("陈静", "张伟"), names(found));

		AlertDialog move = longPress(found, 2);
		assertEquals("黑名单", move.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The positive button moves the second match out of the results. Cancelling the search
		// then reloads the main list, which now ends with that customer.
		move.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> names(found).size() == 1);
		search.findViewById(R.id.search_cancel).performClick();
		TestSupport.waitFor(() -> !list.isRefreshing() && names().contains("张伟"));
		assertEquals(List.of("陈静", "刘洋", "王芳", "张伟"), names());
	}

	private void open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
				.putExtra("module", R.id.module_customer);
		home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		list = (PullToRefreshListView) home.findViewById(R.id.customer_listview);
		// the backend offers a newer version: let that question come and go first
		TestSupport.waitFor(() -> !list.isRefreshing() && ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	private void click(int button) throws Exception {
		home.findViewById(button).performClick();
		TestSupport.waitFor(() -> !list.isRefreshing());
	}

	/**
	 * Sends down, move and up events at the same x with one shared down time. A negative dy moves
	 * the finger up, so dy = -300 goes from y 200 to y -100.
	 */
	private void drag(float dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
	}

	private static AlertDialog longPress(PullToRefreshListView ptr, int position) {
		ListView lv = ptr.getRefreshableView();
		// The listener is called directly with a null view and id equal to position, so no touch
		// handling is involved.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private List<String> names() {
		return names(list);
	}

	private static List<String> names(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		List<String> names = new ArrayList<String>();
		// Position 0 is skipped, and every later position is read as a customer row with a name
		// field.
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			names.add(text(lv.getAdapter().getView(i, null, lv), R.id.name));
		}
		return names;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
