/*
 * Shows the store's orders in a pull-to-refresh list split into four tabs with order type codes
 * "0" to "3", plus a full-screen search dialog with its own list, and lets the user change an
 * order's type from each row. Loading goes through OrderListTask, which always fetches the order
 * count and then either a page of the current tab or the search results, reading mSearchFlag both
 * when it builds the request and when it applies the reply. Paging continues from mOrderId, the id
 * of the last loaded row. Row buttons run HandleOrderTask, which posts the new type, then updates
 * or removes the row and may open OrderDetailedActivity with request code 1111; an OK result from
 * there removes the order by id. mFlag stops onResume from resetting to tab "0" after that return,
 * and an INTENT_ACTION_NEW_ORDER broadcast reloads tab "0" while it is selected.
 */
package com.wechat.order.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.listview.PullToRefreshBase;
import com.daoshun.lib.listview.PullToRefreshListView;
import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.common.Settings;
import com.wechat.order.net.data.BaseResult;
import com.wechat.order.net.data.GetOrderCountParam;
import com.wechat.order.net.data.GetOrderCountResult;
import com.wechat.order.net.data.HandleOrderParam;
import com.wechat.order.net.data.OrderList;
import com.wechat.order.net.data.OrderParam;
import com.wechat.order.net.data.OrderResult;
import com.wechat.order.util.CommonUtils;
import com.wechat.order.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseFragment {
	/**
	 * Set true only by onActivityResult for request 1111, so the next onResume keeps the current
	 * tab and list; onResume clears it again on every run.
	 */
	private Boolean mFlag = false;
	private HomeActivity mMainActivity;
	private TitleBar mTitleBar;
	private PullToRefreshListView mListView;
	private Button mTypeOne;
	private Button mTypeTwo;
	private Button mTypeThree;
	private Button mTypeFour;
	private OrderAdapter mAdapter;

	private String mUserId = "";
	private String mStoreId = "";
	/**
	 * Paging cursor for GetOrderList: the id of the last row loaded so far, sent with the next
	 * request. A refresh task empties it so the server returns the first page, and each successful
	 * non-empty reply moves it to that reply's last row.
	 */
	private String mOrderId = "";
	private String mPageSize = "";
	/**
	 * Type code of the selected tab: "0" for the first button through "3" for the fourth. It is
	 * sent as the list filter and also decides which rows may open the detail screen.
	 */
	private String mOrderType = "0";
	private String mKeyword = "";
	private String mSearchKeyword = "";
	/**
	 * Last non-null main-list response, kept even when its code is not 1; the tab listener copies
	 * its rows in as a placeholder until the new tab's load completes.
	 */
	private OrderResult mResult;
	/**
	 * Backs mAdapter. OrderAdapter keeps this same list object, so it must be cleared and refilled
	 * in place, never replaced, or the adapter would stop seeing changes.
	 */
	private List<OrderList> mOrderLists = new ArrayList<OrderList>();
	/**
	 * Backs mSearchAdapter in the search dialog; cleared when the dialog closes, when the clear
	 * button is used, and by a refreshing search load.
	 */
	private List<OrderList> mSearchOrderLists = new ArrayList<OrderList>();
	private OrderListTask mOrderListTask;
	private HandleOrderTask mHandleOrderTask;
	private PullToRefreshListView mSearchlistview;
	private OrderAdapter mSearchAdapter;
	private Dialog mDialog;
	/**
	 * True while the search dialog is open. Both tasks check it to choose between the search list
	 * and the main list, so it must be set before a task runs and stays decisive until that task
	 * finishes.
	 */
	private Boolean mSearchFlag = false;
	private OrderReceiver mReceiver;

	@Override
	public void onAttach(Activity activity) {
		// The host must be a HomeActivity; the fragment later uses its slideMenu, updateOrder and
		// static mOrderCount.
		mMainActivity = (HomeActivity) getActivity();
		super.onAttach(activity);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.order_layout, container, false);
		// The receiver is created and registered together with the view; onDestroy unregisters the
		// same instance from the same activity.
		mReceiver = new OrderReceiver();
		findViews(view);
		initViews();
		registerReceiver();

		return view;
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter("INTENT_ACTION_NEW_ORDER");
		mMainActivity.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onResume() {
		// Unless returning from the detail screen, each resume goes back to tab "0" and restarts
		// its load.
		if (!mFlag) {
			mOrderType = "0";
			mTypeOne.setSelected(true);
			mListView.setRefreshing(true);
			mTypeTwo.setSelected(false);
			mListView.setRefreshing(false);
			mTypeThree.setSelected(false);
			mListView.setRefreshing(false);
			mTypeFour.setSelected(false);
			mListView.setRefreshing(false);
		}
		mFlag = false;
		super.onResume();
	}

	private void findViews(View view) {
		mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.order_listview);
		mTypeOne = (Button) view.findViewById(R.id.order_type_one);
		mTypeTwo = (Button) view.findViewById(R.id.order_type_two);
		mTypeThree = (Button) view.findViewById(R.id.order_type_three);
		mTypeFour = (Button) view.findViewById(R.id.order_type_four);
	}

	private void initViews() {
		mTitleBar.setTitle("订单管理");
		mTitleBar.setLeftButton(R.drawable.title_user, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The left title button toggles the activity's slide menu: it opens the menu when
				// the main screen shows and closes it otherwise.
				if (mMainActivity.slideMenu.isMainScreenShowing()) {
					mMainActivity.slideMenu.openMenu();
				} else {
					mMainActivity.slideMenu.closeMenu();
				}
			}
		});
		mTitleBar.setRightButton(R.drawable.title_search, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The flag is raised before stopping the running list task; otherwise that task
				// would finish, see the new flag in onPostExecute and write main-list rows into
				// the search list.
				mSearchFlag = true;
				if (mOrderListTask != null) {
					mOrderListTask.Stop();
				}
				GetSearchDialog(mTitleBar);
			}
		});
		// All four tabs share one listener class that tells them apart by view id.
		mTypeOne.setOnClickListener(new OrderTypeOnClickListener());
		mTypeTwo.setOnClickListener(new OrderTypeOnClickListener());
		mTypeThree.setOnClickListener(new OrderTypeOnClickListener());
		mTypeFour.setOnClickListener(new OrderTypeOnClickListener());
		mTypeOne.setSelected(true);
		mAdapter = new OrderAdapter(mOrderLists);
		mListView.getRefreshableView().setAdapter(mAdapter);
		// Starts with pull-down only; OrderListTask enables pull-up once a reply shows more rows
		// remain.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMainActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				if (mOrderListTask != null) {
					mOrderListTask.Stop();
				}
				// Pull-down is a full reload: a task built with true resets the user and store
				// ids, the cursor and the keyword, and clears the list before adding rows. Any
				// running task is stopped first so only one list load is active at a time.
				mOrderListTask = new OrderListTask(true);
				mOrderListTask.execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMainActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				if (mOrderListTask != null) {
					mOrderListTask.Stop();
				}
				// Pull-up loads the next page: a task built with false keeps mOrderId and appends
				// the reply to the current rows.
				mOrderListTask = new OrderListTask(false);
				mOrderListTask.execute();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mFlag = false;
				// Only tabs "1" and "2" open the detail screen; rows in tabs "0" and "3" act only
				// through their buttons.
				if (!mOrderType.equals("0") && !mOrderType.equals("3")) {
					Intent intent = new Intent(mMainActivity,
							OrderDetailedActivity.class);
					// The click position runs one ahead of the data index, so position 1 reads
					// element 0 of mOrderLists.
					intent.putExtra("orderid", mOrderLists.get(arg2 - 1).getId());
					intent.putExtra("ordertime", mOrderLists.get(arg2 - 1).getUpdateTime());
					intent.putExtra("ordername", mOrderLists.get(arg2 - 1).getName());
					intent.putExtra("orderphone", mOrderLists.get(arg2 - 1).getPhone());
					intent.putExtra("orderaddress", mOrderLists.get(arg2 - 1).getAddress());
					intent.putExtra("orderRemark", mOrderLists.get(arg2 - 1).getOrderRemark());
					intent.putExtra("ordernum", mOrderLists.get(arg2 - 1).getAppordernum());
					intent.putExtra("orderprice", mOrderLists.get(arg2 - 1).getOrderPrice());
					intent.putExtra("ordertype", mOrderType);
					// The detail screen is started for a result with code 1111; onActivityResult
					// sets mFlag and removes the row it returns.
					startActivityForResult(intent, 1111);
				}
			}
		});
	}

	private void GetSearchDialog(View view) {
		// The title bar is made unclickable while the dialog shows so a second search dialog
		// cannot be opened; the dismiss listener makes it clickable again.
		view.setClickable(false);
		mDialog = new Dialog(mMainActivity, R.style.my_dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.search_dialog);
		WindowManager.LayoutParams lp = mDialog.getWindow()
				.getAttributes();
		// The dialog fills the screen width and the height below the status bar, using sizes
		// stored in Settings.
		lp.width = Settings.DISPLAY_WIDTH;
		lp.height = Settings.DISPLAY_HEIGHT - Settings.STATUS_BAR_HEIGHT;
		mDialog.getWindow().setAttributes(lp);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closing search undoes all search state and reloads the main list from scratch,
				// because stopping the list task when search opened may have left the main list
				// partly loaded.
				view.setClickable(true);
				mSearchOrderLists.clear();
				mSearchAdapter.notifyDataSetChanged();
				mSearchFlag = false;
				mOrderLists.clear();
				mListView.setRefreshing(true);
			}
		});
		mDialog.show();
		LinearLayout searchLayout = (LinearLayout) mDialog
				.findViewById(R.id.search_dialog);
		final FrameLayout cleanBtn = (FrameLayout) mDialog
				.findViewById(R.id.clean_layout);
		TextView cancelBtn = (TextView) mDialog
				.findViewById(R.id.search_cancel);
		final EditText searchInfo = (EditText) mDialog
				.findViewById(R.id.search_edit);
		searchInfo.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A search runs only for the keyboard's search action with some non-blank text;
				// other actions and blank input do nothing and return false.
				if (searchInfo.getText().toString().trim().length() != 0
						&& actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					searchLayout.setSelected(true);
					mSearchKeyword = searchInfo.getText().toString();
					// The search list stays disabled until a keyword is submitted; enabling
					// pull-down and setting it refreshing runs its pull-down handler, which starts
					// OrderListTask in search mode.
					mSearchlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					mSearchlistview.setRefreshing(true);
				}
				return false;
			}
		});
		mSearchlistview = (PullToRefreshListView) mDialog
				.findViewById(R.id.search_listview);
		mSearchAdapter = new OrderAdapter(mSearchOrderLists);
		mSearchlistview.getRefreshableView().setAdapter(mSearchAdapter);
		// Disabled so the empty search list cannot be pulled before any keyword exists.
		mSearchlistview.setMode(PullToRefreshBase.Mode.DISABLED);
		mSearchlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMainActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// The search list shares mOrderListTask with the main list; the search branch is
				// chosen by mSearchFlag, not by which list was pulled.
				if (mOrderListTask != null) {
					mOrderListTask.Stop();
				}
				mOrderListTask = new OrderListTask(true);
				mOrderListTask.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMainActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				if (mOrderListTask != null) {
					mOrderListTask.Stop();
				}
				mOrderListTask = new OrderListTask(false);
				mOrderListTask.execute();
			}
		});
		mSearchlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Search rows open details for every type except "0" or a missing type. The row's
				// own type is passed because search results mix types, unlike a single tab.
				if (mSearchOrderLists.get(arg2 - 1).getOrderType() != null
						&& !mSearchOrderLists.get(arg2 - 1).getOrderType()
								.equals("0")) {
					// The dialog is dismissed before starting the detail screen, so its dismiss
					// listener clears search state and reloads the main list. This detail screen
					// is started without a result code, so returning from it does not set mFlag.
					mDialog.dismiss();
					Intent intent = new Intent(mMainActivity,
							OrderDetailedActivity.class);
					intent.putExtra("orderid", mSearchOrderLists.get(arg2 - 1)
							.getId());
					intent.putExtra("ordertime", mSearchOrderLists.get(arg2 - 1)
							.getUpdateTime());
					intent.putExtra("ordername", mSearchOrderLists.get(arg2 - 1)
							.getUserName());
					intent.putExtra("orderphone", mSearchOrderLists.get(arg2 - 1)
							.getPhone());
					intent.putExtra("orderaddress", mSearchOrderLists.get(arg2 - 1)
							.getAddress());
					intent.putExtra("orderRemark", mSearchOrderLists.get(arg2 - 1)
							.getOrderRemark());
					intent.putExtra("ordernum", mSearchOrderLists.get(arg2 - 1)
							.getAppordernum());
					intent.putExtra("orderprice", mSearchOrderLists.get(arg2 - 1)
							.getOrderPrice());
					intent.putExtra("ordertype", mSearchOrderLists.get(arg2 - 1).getOrderType());
					startActivity(intent);
				}
			}
		});
		// Clearing returns the dialog to its pre-search state: no keyword, no results and pulling
		// disabled again.
		cleanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchLayout.setSelected(false);
				mSearchlistview.setMode(PullToRefreshBase.Mode.DISABLED);
				searchInfo.setText("");
				mSearchOrderLists.clear();
				mSearchAdapter.notifyDataSetChanged();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		searchInfo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the field holds text; emptying the field also
				// removes the selected look from the search bar.
				if (searchInfo.getText().toString().length() > 0) {
					cleanBtn.setVisibility(View.VISIBLE);
				} else {
					cleanBtn.setVisibility(View.INVISIBLE);
					searchLayout.setSelected(false);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1111:
			mFlag = true;
			// Only an OK result removes a row: the order whose id equals the "id" extra, at most
			// one row, because the loop stops after the first match.
			if (Activity.RESULT_OK == resultCode) {
				for (int i = 0; i < mOrderLists.size(); i++) {
					if (mOrderLists.get(i).getId().equals(data.getStringExtra("id"))) {
						mOrderLists.remove(i);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by both lists: each instance renders the list it was given, so mAdapter and
	 * mSearchAdapter differ only in the rows they show.
	 */
	private class OrderAdapter extends BaseAdapter {
		private List<OrderList> list;

		public OrderAdapter(List<OrderList> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;

			// Recycled rows reuse the view holder stored as the tag; every field and listener is
			// set again below so nothing carries over from the row the view showed before.
			if (convertView == null) {
				holder = new viewHolder();
				convertView = getLayoutInflater().inflate(R.layout.order_item,
						parent, false);
				holder.orderNum = (TextView) convertView
						.findViewById(R.id.order_num);
				holder.orderTime = (TextView) convertView
						.findViewById(R.id.order_time);
				holder.userName = (TextView) convertView
						.findViewById(R.id.order_user_name);
				holder.userPhone = (TextView) convertView
						.findViewById(R.id.order_user_phone);
				holder.userAddress = (TextView) convertView
						.findViewById(R.id.order_user_address);
				holder.orderPrice = (TextView) convertView
						.findViewById(R.id.order_price);
				holder.userIcon = (ImageView) convertView
						.findViewById(R.id.order_user_icon);
				holder.okBtn = (ImageView) convertView
						.findViewById(R.id.order_ok_btn);
				holder.waitBtn = (ImageView) convertView
						.findViewById(R.id.order_wait_btn);
				holder.cancelBtn = (ImageView) convertView
						.findViewById(R.id.order_cancel_btn);
				holder.recoveryBtn = (ImageView) convertView
						.findViewById(R.id.order_recovery_btn);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			// Only the last row gets 10dp bottom padding; every other row has none below, so the
			// 10dp top padding of the next row spaces the rows.
			if (position == list.size() - 1) {
				convertView.setPadding(DensityUtils.dp2px(mMainActivity, 10),
						DensityUtils.dp2px(mMainActivity, 10),
						DensityUtils.dp2px(mMainActivity, 10),
						DensityUtils.dp2px(mMainActivity, 10));
			} else {
				convertView
						.setPadding(DensityUtils.dp2px(mMainActivity, 10),
								DensityUtils.dp2px(mMainActivity, 10),
								DensityUtils.dp2px(mMainActivity, 10), 0);
			}
			if (list.get(position).getAppordernum() != null) {
				holder.orderNum.setText("订单号："
						+ list.get(position).getAppordernum());
			} else {
				holder.orderNum.setText("订单号：");
			}
			// Drops the last three characters of the update time, so a value ending in "12:30:45"
			// shows as "12:30".
			if (list.get(position).getUpdateTime() != null) {
				holder.orderTime.setText(list.get(position).getUpdateTime()
						.substring(
								0,
								list.get(position).getUpdateTime().length() - 3));
			} else {
				holder.orderTime.setText("");
			}
			if (list.get(position).getName() != null) {
				holder.userName.setText(list.get(position).getName());
			} else {
				holder.userName.setText("");
			}
			if (list.get(position).getPhone() != null) {
				holder.userPhone.setText(list.get(position).getPhone());
				holder.userPhone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dialing works only for orders whose type is set and is not "0"; tapping
						// the phone of a new order does nothing.
						if (list.get(position).getOrderType() != null
								&& !list.get(position).getOrderType()
										.equals("0")) {
							Uri uri = Uri.parse("tel:"
									+ list.get(position).getPhone());
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intent);
						}
					}
				});
			} else {
				holder.userPhone.setText("");
			}
			if (list.get(position).getAddress() != null) {
				holder.userAddress.setText("配送地址： "
						+ list.get(position).getAddress());
			} else {
				holder.userAddress.setText("配送地址： ");
			}
			// The price string is parsed as a double and passed to CommonUtils.formatDouble before
			// the currency sign is added.
			if (list.get(position).getOrderPrice() != null) {
				holder.orderPrice.setText("￥"
						+ CommonUtils.formatDouble(Double
								.parseDouble(list.get(position)
										.getOrderPrice())));
			} else {
				holder.orderPrice.setText("￥");
			}
			// The type code picks the row's buttons: "0" shows confirm and cancel with a
			// highlighted price, "1" shows only the wait button, "2" shows none, "3" shows only
			// recovery. A type outside 0 to 3 leaves the buttons as the recycled view had them.
			if (list.get(position).getOrderType() != null) {
				switch (Integer.parseInt(list.get(position).getOrderType())) {
				case 0:
					holder.orderPrice.setTextColor(Color.parseColor("#fe7436"));
					holder.okBtn.setVisibility(View.VISIBLE);
					holder.waitBtn.setVisibility(View.GONE);
					holder.cancelBtn.setVisibility(View.VISIBLE);
					holder.recoveryBtn.setVisibility(View.GONE);
					break;
				case 1:
					holder.orderPrice.setTextColor(Color.parseColor("#8d8d8d"));
					holder.okBtn.setVisibility(View.GONE);
					holder.waitBtn.setVisibility(View.VISIBLE);
					holder.cancelBtn.setVisibility(View.GONE);
					holder.recoveryBtn.setVisibility(View.GONE);
					break;
				case 2:
					holder.orderPrice.setTextColor(Color.parseColor("#8d8d8d"));
					holder.okBtn.setVisibility(View.GONE);
					holder.waitBtn.setVisibility(View.GONE);
					holder.cancelBtn.setVisibility(View.GONE);
					holder.recoveryBtn.setVisibility(View.GONE);
					break;
				case 3:
					holder.orderPrice.setTextColor(Color.parseColor("#8d8d8d"));
					holder.okBtn.setVisibility(View.GONE);
					holder.waitBtn.setVisibility(View.GONE);
					holder.cancelBtn.setVisibility(View.GONE);
					holder.recoveryBtn.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
			// Each button sends a target type to the server: confirm sends "1", wait sends "2",
			// cancel sends "3" and recovery sends "1". Position is the index in whichever list
			// this adapter shows.
			holder.okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHandleOrderTask = new HandleOrderTask("1", position);
					mHandleOrderTask.execute();
				}
			});
			holder.waitBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHandleOrderTask = new HandleOrderTask("2", position);
					mHandleOrderTask.execute();
				}
			});
			// Cancel and recovery ask for confirmation in an AlertDialog first; only its positive
			// button starts the task.
			holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
				private AlertDialog mFlagDialog;
				@Override
				public void onClick(View v) {
					mFlagDialog = new AlertDialog.Builder(mMainActivity).setTitle("订单管理")
							.setMessage("确认失效吗？")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mHandleOrderTask = new HandleOrderTask("3", position);
									mHandleOrderTask.execute();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mFlagDialog.dismiss();
								}
							}).create();
					mFlagDialog.show();
				}
			});
			holder.recoveryBtn.setOnClickListener(new View.OnClickListener() {
				private AlertDialog mFlagDialog;
				@Override
				public void onClick(View v) {
					mFlagDialog = new AlertDialog.Builder(mMainActivity).setTitle("订单管理")
							.setMessage("确认恢复吗？")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mHandleOrderTask = new HandleOrderTask("1", position);
									mHandleOrderTask.execute();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mFlagDialog.dismiss();
								}
							}).create();
					mFlagDialog.show();
				}
			});
			return convertView;
		}

		class viewHolder {
			TextView orderNum;
			TextView orderTime;
			TextView userName;
			TextView userPhone;
			TextView userAddress;
			TextView orderPrice;
			ImageView userIcon;
			ImageView okBtn;
			ImageView waitBtn;
			ImageView cancelBtn;
			ImageView recoveryBtn;
		}
	}

	/**
	 * Every tab click clears all four selections, selects one and sets mOrderType. It fills the
	 * list from the last stored response as a placeholder, then starts a refresh whose reply
	 * replaces those rows.
	 */
	private class OrderTypeOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mSearchFlag = false;
			mTypeOne.setSelected(false);
			mTypeTwo.setSelected(false);
			mTypeThree.setSelected(false);
			mTypeFour.setSelected(false);
			switch (v.getId()) {
			case R.id.order_type_one:
				mOrderType = "0";
				mTypeOne.setSelected(true);
				mOrderLists.clear();
				if (mResult != null && mResult.getOrderList() != null) { // skipped while none has loaded
					mOrderLists.addAll(mResult.getOrderList());
					if (mResult.getOrderList().size() > 0) {
						mOrderId = mResult.getOrderList().get(mResult.getOrderList().size() - 1).getId();
					}
				}
				mAdapter.notifyDataSetChanged();
				// Setting the list refreshing runs the pull-down handler, so a full reload for the
				// newly chosen type follows.
				mListView.setRefreshing(true);
				break;
			case R.id.order_type_two:
				mOrderType = "1";
				mTypeTwo.setSelected(true);
				mOrderLists.clear();
				if (mResult != null && mResult.getOrderList() != null) { // skipped while none has loaded
					mOrderLists.addAll(mResult.getOrderList());
					if (mResult.getOrderList().size() > 0) {
						mOrderId = mResult.getOrderList().get(mResult.getOrderList().size() - 1).getId();
					}
				}
				mAdapter.notifyDataSetChanged();
				mListView.setRefreshing(true);
				break;
			case R.id.order_type_three:
				mOrderType = "2";
				mTypeThree.setSelected(true);
				mOrderLists.clear();
				if (mResult != null && mResult.getOrderList() != null) { // skipped while none has loaded
					mOrderLists.addAll(mResult.getOrderList());
					if (mResult.getOrderList().size() > 0) {
						mOrderId = mResult.getOrderList().get(mResult.getOrderList().size() - 1).getId();
					}
				}
				mAdapter.notifyDataSetChanged();
				mListView.setRefreshing(true);
				break;
			case R.id.order_type_four:
				mOrderType = "3";
				mTypeFour.setSelected(true);
				mOrderLists.clear();
				if (mResult != null && mResult.getOrderList() != null) { // skipped while none has loaded
					mOrderLists.addAll(mResult.getOrderList());
					if (mResult.getOrderList().size() > 0) {
						mOrderId = mResult.getOrderList().get(mResult.getOrderList().size() - 1).getId();
					}
				}
				mAdapter.notifyDataSetChanged();
				mListView.setRefreshing(true);
				break;
			}
		}
	}

	/**
	 * Loads either the main list or the search results together with the order count. Only one
	 * instance is meant to run at a time: every caller stops the previous task through Stop before
	 * starting a new one.
	 */
	private class OrderListTask extends AsyncTask<OrderParam, Void, OrderResult> {
		JSONAccessor accessor;
		GetOrderCountResult countResult;
		GetOrderCountParam countParam;
		private Boolean isRefresh;

		/**
		 * A refresh outside search resets the request: it reloads the user and store ids from
		 * OrderApplication and empties the cursor and keyword so the first page is fetched.
		 */
		public OrderListTask(Boolean isRefresh) {
			this.isRefresh = isRefresh;
			if (isRefresh) {
				if (!mSearchFlag) {
					mUserId = OrderApplication.mUserInfo.getUserId();
					mStoreId = OrderApplication.mUserInfo.getStoreId();
					mOrderId = "";
					mKeyword = "";
				}
			}
		}

		@Override
		protected OrderResult doInBackground(OrderParam... params) {
			accessor = new JSONAccessor(mMainActivity, 1);
			accessor.enableJsonLog(true);
			OrderParam param = new OrderParam();
			// In search mode only the user id and the search keyword are sent; store, page size,
			// type, cursor and list keyword are left out.
			if (mSearchFlag) {
				param.setAction("SearchOrder");
				param.setUserId(mUserId);
				param.setKeyword(mSearchKeyword);
			} else {
				param.setAction("GetOrderList");
				param.setUserId(mUserId);
				param.setStoreId(mStoreId);
				param.setPageSize(mPageSize);
				param.setOrderType(mOrderType);
				param.setOrderId(mOrderId);
				param.setKeyword(mKeyword);
			}
			// The count request is sent first and its reply kept in countResult for onPostExecute;
			// the list or search request follows, and its reply is returned.
			countParam = new GetOrderCountParam();
			countParam.setAction("GetOrderCount");
			countParam.setStoreId(OrderApplication.mStoreInfo.getId());
			countResult = accessor.execute("http://203.0.113.15/weixinOrder/OrderServlet", countParam, GetOrderCountResult.class);
			return accessor.execute("http://203.0.113.15/weixinOrder/OrderServlet", param, OrderResult.class);
		}

		@Override
		protected void onPostExecute(OrderResult result) {
			// The field is cleared first, so the finished task no longer counts as running when
			// the next load is started.
			mOrderListTask = null;
			// mSearchFlag is read again here, at completion time, so the reply goes to whichever
			// mode is active now.
			if (mSearchFlag) {
				if (mSearchlistview.isRefreshing()) {
					mSearchlistview.onRefreshComplete();
				}
				if (result != null) {
					if (result.getOrderList() != null && result.getCode() == 1) {
						if (isRefresh) {
							mSearchOrderLists.clear();
						}
						if (result.getOrderList().size() > 0) {
							mSearchOrderLists.addAll(result.getOrderList());
							mSearchAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(mMainActivity, result.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mMainActivity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (mListView.isRefreshing()) {
					mListView.onRefreshComplete();
				}
				if (result != null) {
					// The reply is stored even when its code is not 1, so the tab listener may
					// later copy rows from a failed reply.
					mResult = result;
					if (result.getOrderList() != null && result.getCode() == 1) {
						// A refresh replaces the rows; a pull-up load appends them.
						if (isRefresh) {
							mOrderLists.clear();
						}
						mOrderLists.addAll(result.getOrderList());
						// The cursor moves to this page's last row only when the page is
						// non-empty; an empty page leaves it unchanged.
						if (result.getOrderList().size() > 0) {
							mOrderId = result.getOrderList()
									.get(result.getOrderList().size() - 1)
									.getId();
						}
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(mMainActivity, result.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
					// Pull-up is offered only when the server reports rows remaining and this page
					// has at least five rows. For example remainCount "12" with ten rows gives
					// BOTH, while "12" with three rows or "0" with any count gives pull-down only.
					if (result.getRemainCount() == null
							|| result.getRemainCount().equals("0")) {
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						if (result.getOrderList().size() < 5) {
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							mListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				} else {
					Toast.makeText(mMainActivity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
				}
			}
			// Whatever the mode, a successful count reply is stored in HomeActivity.mOrderCount
			// and updateOrder(0) is called.
			if (countResult != null && countResult.getCode() == 1) {
				HomeActivity.mOrderCount = countResult.getCount();
				mMainActivity.updateOrder(0);
			}
		}

		/**
		 * Cancels the task held in mOrderListTask and clears the field, then stops any refresh
		 * animation on either list; the null checks cover the search list before the dialog first
		 * opens. After cancellation AsyncTask skips onPostExecute, so no rows are applied.
		 */
		public void Stop() {
			mOrderListTask.cancel(true);
			mOrderListTask = null;
			if (mListView != null && mListView.isRefreshing()) {
				mListView.onRefreshComplete();
			}
			if (mSearchlistview != null && mSearchlistview.isRefreshing()) {
				mSearchlistview.onRefreshComplete();
			}
		}
	}

	/**
	 * Sends one order's new type to the server, then applies the result to the list the adapter
	 * position came from. Position is read in the background and again on completion, so the list
	 * must not shift in between.
	 */
	private class HandleOrderTask extends AsyncTask<HandleOrderParam, Void, BaseResult> {
		JSONAccessor accessor;
		ProgressDialog progressDialog;
		private String orderType;
		private int position;

		public HandleOrderTask(String orderType, int position) {
			this.orderType = orderType;
			this.position =  position;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mMainActivity);
			progressDialog.setMessage("操作中…");
			// Cancelling the progress dialog cancels the running handling task through Stop.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (mHandleOrderTask != null) {
								mHandleOrderTask.Stop();
							}
						}
					});
			progressDialog.show();
		}

		@Override
		protected BaseResult doInBackground(HandleOrderParam... params) {
			accessor = new JSONAccessor(mMainActivity, 1);
			HandleOrderParam param = new HandleOrderParam();
			param.setAction("HandleOrder");
			// The order id comes from the search list while searching and from the main list
			// otherwise, matching the adapter that produced the position.
			if (mSearchFlag) {
				param.setOrderId(mSearchOrderLists.get(position).getId());
			} else {
				param.setOrderId(mOrderLists.get(position).getId());
			}
			param.setOrderType(orderType);
			return accessor.execute("http://203.0.113.15/weixinOrder/OrderServlet", param, BaseResult.class);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			progressDialog.dismiss();
			if (result != null) {
				if (result.getCode() == 1) {
					// the row's type before this handling ("0": a new order)
					String oldType = mSearchFlag ? mSearchOrderLists.get(position).getOrderType()
							: mOrderLists.get(position).getOrderType();
					if (orderType.equals("2")) {
						Toast.makeText(mMainActivity, "配送成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mMainActivity, "操作成功", Toast.LENGTH_SHORT)
								.show();
					}
					// In search mode the row stays and only its type changes in place, so the row
					// redraws with the buttons for its new type.
					if (mSearchFlag) {
						if (orderType.equals("1")) {
							mSearchOrderLists.get(position).setOrderType("1");
						} else if (orderType.equals("2")) {
							mSearchOrderLists.get(position).setOrderType("2");
						} else if (orderType.equals("3")) {
							mSearchOrderLists.get(position).setOrderType("3");
						}
						mSearchAdapter.notifyDataSetChanged();
						// Confirming a new order (from "0" to "1") opens its detail screen at
						// once, carrying type "1".
						if (oldType.equals("0")
								&& orderType.equals("1")) {
							Intent intent = new Intent(mMainActivity,
									OrderDetailedActivity.class);
							intent.putExtra("orderid", mSearchOrderLists
									.get(position).getId());
							intent.putExtra("ordertime", mSearchOrderLists
									.get(position).getUpdateTime());
							intent.putExtra("ordername", mSearchOrderLists
									.get(position).getName());
							intent.putExtra("orderphone", mSearchOrderLists
									.get(position).getPhone());
							intent.putExtra("orderaddress", mSearchOrderLists
									.get(position).getAddress());
							intent.putExtra("orderRemark", mSearchOrderLists
									.get(position).getOrderRemark());
							intent.putExtra("ordernum", mSearchOrderLists.get(
									position).getAppordernum());
							intent.putExtra("orderprice",
									mSearchOrderLists.get(position)
											.getOrderPrice());
							intent.putExtra("ordertype", "1");
							startActivityForResult(intent, 1111);
						}
					} else {
						// The main-list row is read before it is removed below, so the detail
						// extras still see the confirmed order. The type test works here because
						// the row keeps its old type in this branch.
						if (mOrderLists.get(position).getOrderType()
								.equals("0")
								&& orderType.equals("1")) {
							Intent intent = new Intent(mMainActivity,
									OrderDetailedActivity.class);
							intent.putExtra("orderid", mOrderLists.get(position)
									.getId());
							intent.putExtra("ordertime", mOrderLists.get(
									position).getUpdateTime());
							intent.putExtra("ordername", mOrderLists.get(
									position).getName());
							intent.putExtra("orderphone", mOrderLists.get(
									position).getPhone());
							intent.putExtra("orderaddress", mOrderLists.get(
									position).getAddress());
							intent.putExtra("orderRemark", mOrderLists.get(
									position).getOrderRemark());
							intent.putExtra("ordernum", mOrderLists.get(
									position).getAppordernum());
							intent.putExtra("orderprice", mOrderLists.get(
									position).getOrderPrice());
							intent.putExtra("ordertype", "1");
							startActivityForResult(intent, 1111);
						}
						// On the main list a handled order always leaves the current tab, because
						// its type has changed, so its row is removed.
						mOrderLists.remove(position);
						mAdapter.notifyDataSetChanged();
						// When the last row is removed, a refresh starts so the tab reloads from
						// the server.
						if (mOrderLists.size() == 0) {
							mListView.setRefreshing(true);
						}
					}
					// An order that was new before this handling lowers the count by one through
					// updateOrder(-1).
					if (oldType.equals("0")) {
						mMainActivity.updateOrder(-1);
					}
				} else {
					Toast.makeText(mMainActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mMainActivity, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Cancels the task held in mHandleOrderTask and clears the field; the cancelled task's
		 * onPostExecute does not run.
		 */
		protected void Stop() {
			mHandleOrderTask.cancel(true);
			mHandleOrderTask = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered on the same activity in onInitView.
		if (mReceiver != null) {
			mMainActivity.unregisterReceiver(mReceiver);
		}
	}

	private class OrderReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A new-order broadcast reloads only while tab "0" is selected; on any other tab it is
			// ignored.
			if (intent.getAction().equals("INTENT_ACTION_NEW_ORDER")) {
				if (mOrderType.equals("0")) {
					mTypeOne.setSelected(true);
					mListView.setRefreshing(true);
					mTypeTwo.setSelected(false);
					mListView.setRefreshing(false);
					mTypeThree.setSelected(false);
					mListView.setRefreshing(false);
					mTypeFour.setSelected(false);
					mListView.setRefreshing(false);
				}
			}
		}
	}
}
