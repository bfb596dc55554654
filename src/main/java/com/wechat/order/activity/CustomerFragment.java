/*
 * Shows a store's customers in one of three groups, loads them page by page from a servlet, and
 * lets the user move a customer to another group by long-pressing it. A second list, hosted in a
 * full-screen dialog, searches customers by keyword. Both lists share the single CustomerTask slot
 * mCustomerTask. mSearchFlag, captured by each task when it is built, decides which request is
 * sent and which list the reply fills. HandleGroupTask sends the move and, on success, removes the
 * row from whichever list mSearchFlag selects when it finishes.
 */
package com.wechat.order.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.listview.PullToRefreshBase;
import com.daoshun.lib.listview.PullToRefreshBase.Mode;
import com.daoshun.lib.listview.PullToRefreshBase.OnRefreshListener2;
import com.daoshun.lib.listview.PullToRefreshListView;
import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.common.Settings;
import com.wechat.order.net.data.BaseResult;
import com.wechat.order.net.data.CustomerParam;
import com.wechat.order.net.data.CustomerResult;
import com.wechat.order.net.data.HandleGroupParam;
import com.wechat.order.net.data.LoginResult;
import com.wechat.order.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a HomeActivity, since its slide menu and context are used throughout.
 */
public class CustomerFragment extends BaseFragment {

	private TitleBar mTitleBar;
	/**
	 * Main customer list for the group in mCustomerType, paged with pull-up.
	 */
	private PullToRefreshListView mListView;
	/**
	 * Search result list; it exists only after the search dialog has been built, so it is null
	 * before the first search.
	 */
	private PullToRefreshListView mSearchlistview;
	/**
	 * At most one load runs at a time: every refresh stops the previous task before starting a new
	 * one.
	 */
	private CustomerTask mCustomerTask;
	private HandleGroupTask mHandleGroupTask;
	private CustomerAdapter mAdapter;
	private CustomerAdapter mSearchAdapter;
	private HomeActivity mMainActivity;
	private Dialog mDialog;
	private Button mTypeOne, mTypeTwo, mTypeThree;

	/**
	 * Id of the last customer loaded into the main list, sent as the paging cursor; an empty
	 * string asks for the first page.
	 */
	private String mCustomerId;
	private String mSearchKeyword;
	/**
	 * True while the search dialog is open. It routes new CustomerTasks and HandleGroupTasks to
	 * the search list instead of the main list.
	 */
	private Boolean mSearchFlag = false;
	private List<CustomerResult.Customer> CustomerLists = new ArrayList<CustomerResult.Customer>();
	private List<CustomerResult.Customer> mSearchCustomerLists = new ArrayList<CustomerResult.Customer>();

	private String mCustomerType = "0";// 0 普通 1 VIP 2 黑名单

	@Override
	public void onAttach(Activity activity) {
		// Casting here throws ClassCastException if the fragment is attached to any other activity
		// type.
		mMainActivity = (HomeActivity) getActivity();
		super.onAttach(activity);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {

		View view = inflater.inflate(R.layout.customer_layout, container, false);
		findViews(view);
		initViews();
		return view;
	}

	private void findViews(View view) {
		mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
		mListView = (PullToRefreshListView) view.findViewById(R.id.customer_listview);
		mTypeOne = (Button) view.findViewById(R.id.customer_type_one);
		mTypeTwo = (Button) view.findViewById(R.id.customer_type_two);
		mTypeThree = (Button) view.findViewById(R.id.customer_type_three);
	}

	private void initViews() {
		// The title bar's left button toggles the slide menu open or closed depending on whether
		// the main screen is showing.
		mTitleBar.setTitle("客户管理");
		mTitleBar.setLeftButton(R.drawable.title_user, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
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
				// Set before the dialog opens, so any load started from it is built as a search
				// task.
				mSearchFlag = true;
				GetSearchDialog(v);
			}
		});

		mTypeOne.setOnClickListener(new CustomerTypeOnClickListener());
		mTypeTwo.setOnClickListener(new CustomerTypeOnClickListener());
		mTypeThree.setOnClickListener(new CustomerTypeOnClickListener());
		// Type two maps to group "0", matching the initial mCustomerType, so the preselected
		// button agrees with the first load.
		mTypeTwo.setSelected(true);

		// The adapter keeps a reference to CustomerLists itself, so tasks mutate that list and
		// then call notifyDataSetChanged instead of replacing it.
		mAdapter = new CustomerAdapter(CustomerLists);
		mListView.getRefreshableView().setAdapter(mAdapter);

		// 设置下拉刷新模式
		mListView.setMode(Mode.PULL_FROM_START);

		// 设定刷新监听事件
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMainActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down reloads from the first page: CustomerTask(true) clears mCustomerId
				// when not searching, and clears the list when the reply arrives.
				if (mCustomerTask != null) {
					mCustomerTask.Stop();
				}
				mCustomerTask = new CustomerTask(true);
				mCustomerTask.execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMainActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (mCustomerTask != null) {
					mCustomerTask.Stop();
				}
				// A pull-up appends the next page, reusing mCustomerId from the last reply as the
				// cursor.
				mCustomerTask = new CustomerTask(false);
				mCustomerTask.execute();
			}

		});

		// 马上进入刷新请求数据
		mListView.setRefreshing(true);
		// The two target groups offered are the two groups other than the current one. Example:
		// while viewing VIP ("1"), the buttons offer "0" and "2".
		mListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

			// These fields live on the single listener instance and are overwritten on each long
			// press before the dialog captures them.
			AlertDialog mFlagDialog;
			String leftStr;
			String rightStr;
			String left;
			String right;

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position,
					long id) {
				if (mCustomerType.equals("0")) {
					leftStr = "VIP客户";
					rightStr = "黑名单";
					left = "1";
					right = "2";
				} else if (mCustomerType.equals("1")) {
					leftStr = "普通客户";
					rightStr = "黑名单";
					left = "0";
					right = "2";
				} else {
					leftStr = "VIP客户";
					rightStr = "普通客户";
					left = "1";
					right = "0";
				}
				mFlagDialog = new AlertDialog.Builder(mMainActivity)
						.setTitle("客户管理")
						.setMessage("移动至")
						.setPositiveButton(leftStr, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// position - 1 is used as the index into CustomerLists, treating
								// the list's first row as not belonging to the data.
								mHandleGroupTask = new HandleGroupTask(position - 1, left);
								mHandleGroupTask.execute();
							}
						}).setNegativeButton(rightStr, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mHandleGroupTask = new HandleGroupTask(position - 1, right);
								mHandleGroupTask.execute();
							}
						}).create();
				mFlagDialog.show();
				// Returning false leaves the long press unconsumed, so the list may still act on
				// it.
				return false;
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void GetSearchDialog(final View view) {
		// The search button stays unclickable until the dialog is dismissed, so only one search
		// dialog can be open at a time.
		view.setClickable(false);
		mDialog = new Dialog(mMainActivity, R.style.my_dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.search_dialog);
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// The dialog covers the whole screen except the status bar.
		lp.width = Settings.DISPLAY_WIDTH;
		lp.height = Settings.DISPLAY_HEIGHT - Settings.STATUS_BAR_HEIGHT;
		mDialog.getWindow().setAttributes(lp);
		// On dismiss, the search results are emptied, search mode ends, and the main list is
		// cleared and reloaded from the first page.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				view.setClickable(true);

				mSearchCustomerLists.clear();
				mSearchAdapter.notifyDataSetChanged();
				mSearchFlag = false;
				CustomerLists.clear();
				mAdapter.notifyDataSetChanged();
				mListView.setRefreshing();
			}
		});
		// The dialog is shown before its views are looked up, since its content view is inflated
		// as part of showing it.
		mDialog.show();
		final LinearLayout searchLayout = (LinearLayout) mDialog.findViewById(R.id.search_dialog);
		final FrameLayout cleanBtn = (FrameLayout) mDialog.findViewById(R.id.clean_layout);
		TextView cancelBtn = (TextView) mDialog.findViewById(R.id.search_cancel);
		final EditText searchInfo = (EditText) mDialog.findViewById(R.id.search_edit);
		searchInfo.setHint("搜索客户");
		searchInfo.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only a non-blank keyword submitted with the keyboard's search action starts a
				// search; other editor actions are ignored.
				if (searchInfo.getText().toString().trim().length() != 0 && actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					searchLayout.setSelected(true);
					mSearchKeyword = searchInfo.getText().toString();
					// Enabling pull-from-start is required before setRefreshing. It triggers
					// onPullDownToRefresh, which starts a search CustomerTask with the stored
					// keyword.
					mSearchlistview.setMode(Mode.PULL_FROM_START);
					mSearchlistview.setRefreshing();
				}
				return false;
			}
		});

		mSearchlistview = (PullToRefreshListView) mDialog.findViewById(R.id.search_listview);
		mSearchAdapter = new CustomerAdapter(mSearchCustomerLists);
		mSearchlistview.getRefreshableView().setAdapter(mSearchAdapter);
		// Disabled until a keyword is submitted, so the user cannot pull to refresh an empty
		// search.
		mSearchlistview.setMode(Mode.DISABLED);
		// 设定刷新监听事件
		mSearchlistview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMainActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (mCustomerTask != null) {
					mCustomerTask.Stop();
				}
				// Search refreshes go through the same mCustomerTask slot as the main list, so
				// starting one stops any main-list load still running.
				mCustomerTask = new CustomerTask(true);
				mCustomerTask.execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMainActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (mCustomerTask != null) {
					mCustomerTask.Stop();
				}
				// Pull-up is never enabled for the search list, so this branch is not reached
				// through the mode settings shown here.
				mCustomerTask = new CustomerTask(false);
				mCustomerTask.execute();
			}

		});

		mSearchlistview.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

			AlertDialog mFlagDialog;
			String leftStr;
			String rightStr;
			String left;
			String right;

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position,
					long id) {
				// Unlike the main list, the choices come from each result's own group name,
				// because search results may belong to any group.
				if (mSearchCustomerLists.get(position - 1).getGroupName().equals("0")) {
					leftStr = "VIP客户";
					rightStr = "黑名单";
					left = "1";
					right = "2";
				} else if (mSearchCustomerLists.get(position - 1).getGroupName()
						.equals("1")) {
					leftStr = "普通客户";
					rightStr = "黑名单";
					left = "0";
					right = "2";
				} else {
					leftStr = "VIP客户";
					rightStr = "普通客户";
					left = "1";
					right = "0";
				}
				mFlagDialog = new AlertDialog.Builder(mMainActivity)
						.setTitle("客户管理")
						.setMessage("移动至")
						.setPositiveButton(leftStr, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mHandleGroupTask = new HandleGroupTask(position - 1, left);
								mHandleGroupTask.execute();
							}
						}).setNegativeButton(rightStr, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mHandleGroupTask = new HandleGroupTask(position - 1, right);
								mHandleGroupTask.execute();
							}
						}).create();
				mFlagDialog.show();
				return false;
			}
		});

		// Clearing the keyword also empties the results and disables pulling until a new search is
		// submitted.
		cleanBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchLayout.setSelected(false);
				mSearchlistview.setMode(Mode.DISABLED);
				searchInfo.setText("");
				mSearchCustomerLists.clear();
				mSearchAdapter.notifyDataSetChanged();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		searchInfo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the field has text. Emptying the field
				// drops the selected state set on submit.
				if (searchInfo.getText().toString().length() > 0) {
					cleanBtn.setVisibility(View.VISIBLE);
				} else {
					cleanBtn.setVisibility(View.INVISIBLE);
					searchLayout.setSelected(false);
				}
			}
		});

	}

	/**
	 * Loads customers for either list. isRefresh chooses between replacing and appending, and
	 * isSearch chooses the request type and the target list.
	 */
	private class CustomerTask extends AsyncTask<CustomerParam, Void, CustomerResult> {
		JSONAccessor accessor;
		private Boolean isRefresh;
		// the list this task was started for, kept should the search open or close meanwhile
		private Boolean isSearch = mSearchFlag;

		public CustomerTask(Boolean isRefresh) {
			this.isRefresh = isRefresh;
			// Only a main-list refresh resets the paging cursor; search requests never send it.
			if (!mSearchFlag && isRefresh) {
				mCustomerId = "";
			}
		}

		@Override
		protected CustomerResult doInBackground(CustomerParam... params) {
			accessor = new JSONAccessor(mMainActivity, 1);
			accessor.enableJsonLog(true);
			CustomerParam param = new CustomerParam();
			param.setStoreId(OrderApplication.mStoreInfo.getId());
			// A search sends only the keyword. A list load sends the group and the last-seen id.
			if (isSearch) {
				param.setAction("SearchCustomer");
				param.setKeyword(mSearchKeyword);
			} else {
				param.setAction("GetCustomerList");
				param.setGroupName(mCustomerType);
				param.setCustomerId(mCustomerId);
			}

			return accessor
					.execute("http://203.0.113.15/weixinOrder/CustomerServlet", param, CustomerResult.class);
		}

		@Override
		protected void onPostExecute(CustomerResult result) {
			// The slot is released before the reply is handled, so a new refresh will not try to
			// stop this finished task.
			mCustomerTask = null;
			// Uses the captured isSearch, not the current mSearchFlag, so a reply lands in the
			// list it was requested for.
			if (isSearch) {
				if (mSearchlistview.isRefreshing()) {
					mSearchlistview.onRefreshComplete();
				}
				if (result != null) {
					// A reply counts as successful only with code 1 and a non-null list. Otherwise
					// the server message is shown and the list is left unchanged.
					if (result.getCustomerList() != null && result.getCode() == 1) {
						// A refresh clears the old rows only once a successful reply is in hand,
						// so a failed refresh keeps what is shown.
						if (isRefresh) {
							mSearchCustomerLists.clear();
						}
						if (result.getCustomerList().size() > 0) {
							mSearchCustomerLists.addAll(result.getCustomerList());
							mSearchAdapter.notifyDataSetChanged();
						}

					} else {
						Toast.makeText(mMainActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mMainActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			} else {
				if (mListView.isRefreshing()) {
					mListView.onRefreshComplete();
				}
				if (result != null) {
					if (result.getCustomerList() != null && result.getCode() == 1) {
						if (isRefresh) {
							CustomerLists.clear();
						}
						if (result.getCustomerList().size() > 0) {
							// The last returned customer's id becomes the cursor for the next
							// pull-up.
							mCustomerId = result.getCustomerList().get(result.getCustomerList().size() - 1).getId();
							CustomerLists.addAll(result.getCustomerList());
							mAdapter.notifyDataSetChanged();
						}

					} else {
						Toast.makeText(mMainActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
					// Pull-up is enabled only when more customers remain and this page was full.
					// Example: remaining "5" with 10 rows gives BOTH; remaining "5" with 7 rows,
					// or remaining "0", gives PULL_FROM_START.
					if (result.getRemainCount() != null && !result.getRemainCount().equals("0")) {
						if (result.getCustomerList().size() < 10) {
							mListView.setMode(Mode.PULL_FROM_START);
						} else {
							mListView.setMode(Mode.BOTH);
						}
					} else {
						mListView.setMode(Mode.PULL_FROM_START);
					}
				} else {
					Toast.makeText(mMainActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Cancels with interruption and frees the shared slot.
		 */
		public void Stop() {
			mCustomerTask.cancel(true);
			mCustomerTask = null;
		}
	}

	/**
	 * Moves one customer to groupName on the server. position indexes the list chosen by
	 * mSearchFlag.
	 */
	private class HandleGroupTask extends AsyncTask<HandleGroupParam, Void, BaseResult> {
		JSONAccessor accessor;
		int position;
		String groupName;
		ProgressDialog progressDialog;

		public HandleGroupTask(int position, String groupName) {
			this.position = position;
			this.groupName = groupName;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mMainActivity);
			progressDialog.setMessage(getString(R.string.handling));
			progressDialog.setCanceledOnTouchOutside(false);
			// Cancelling the progress dialog with back stops the running task, but touches outside
			// it are ignored.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mHandleGroupTask != null) {
						mHandleGroupTask.Stop();
					}
				}
			});
			progressDialog.show();
		}

		@Override
		protected LoginResult doInBackground(HandleGroupParam... params) {
			accessor = new JSONAccessor(mMainActivity, 1);
			accessor.enableJsonLog(true);

			HandleGroupParam param = new HandleGroupParam();
			param.setAction("HandleGroup");
			param.setStoreId(OrderApplication.mStoreInfo.getId());
			// The list is chosen when the request runs, from the current mSearchFlag, not from
			// where the long press happened.
			if (mSearchFlag) {
				param.setCustomerId("" + mSearchCustomerLists.get(position).getId());
			} else {
				param.setCustomerId("" + CustomerLists.get(position).getId());
			}
			param.setGroupName(groupName);

			return accessor.execute("http://203.0.113.15/weixinOrder/CustomerServlet", param,
					LoginResult.class);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			progressDialog.dismiss();
			mHandleGroupTask = null;
			if (result != null) {
				// On success the row is removed locally, since the customer no longer belongs to
				// the group or search view being shown.
				if (result.getCode() == 1) {
					if (mSearchFlag) {
						mSearchCustomerLists.remove(position);
						mSearchAdapter.notifyDataSetChanged();
					} else {
						CustomerLists.remove(position);
						mAdapter.notifyDataSetChanged();
					}
					Toast.makeText(mMainActivity, "操作成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mMainActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mMainActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

		protected void Stop() {
			mHandleGroupTask.cancel(true);
			mHandleGroupTask = null;
		}
	}

	/**
	 * Binds customers from the list it was given, by reference. Both lists use it, one instance
	 * each.
	 */
	private class CustomerAdapter extends BaseAdapter {
		private List<CustomerResult.Customer> list;

		public CustomerAdapter(List<CustomerResult.Customer> list) {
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
			// Ids are just row positions; the adapter does not use stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = getLayoutInflater().inflate(R.layout.customer_item, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.shop = (TextView) convertView.findViewById(R.id.shop);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			// Only the last row gets bottom padding. The other rows rely on their top padding
			// alone, so the gaps between rows stay 10dp.
			if (position == list.size() - 1) {
				convertView.setPadding(DensityUtils.dp2px(mMainActivity, 10), DensityUtils.dp2px(mMainActivity, 10),
						DensityUtils.dp2px(mMainActivity, 10), DensityUtils.dp2px(mMainActivity, 10));
			} else {
				convertView.setPadding(DensityUtils.dp2px(mMainActivity, 10), DensityUtils.dp2px(mMainActivity, 10),
						DensityUtils.dp2px(mMainActivity, 10), 0);
			}
			// A null field leaves the view's previous text in place, which may be a recycled row's
			// value.
			if (list.get(position).getName() != null) {
				holder.name.setText(list.get(position).getName());
			}
			// The last three characters are cut off the update time. Example: "10:05:30" is shown
			// as "10:05".
			if (list.get(position).getUpdateTime() != null) {
				holder.time.setText(list.get(position).getUpdateTime().substring(0,
						list.get(position).getUpdateTime().length() - 3));
			}
			if (list.get(position).getStoreName() != null) {
				holder.shop.setText(list.get(position).getStoreName());
			}
			if (list.get(position).getPhone() != null) {
				holder.phone.setText(list.get(position).getPhone());
			}
			if (list.get(position).getAddress() != null) {
				holder.address.setText(list.get(position).getAddress());
			}
			return convertView;
		}

		class viewHolder {

			private TextView name, time, shop, phone, address;

		}
	}

	/**
	 * Switches the main list's group. Each button maps to a group code: one to "1", two to "0",
	 * three to "2".
	 */
	private class CustomerTypeOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Leaves search mode first, so the refresh started below loads the main list.
			mSearchFlag = false;
			mTypeOne.setSelected(false);
			mTypeTwo.setSelected(false);
			mTypeThree.setSelected(false);
			switch (v.getId()) {
				case R.id.customer_type_one :
					mCustomerType = "1";
					mTypeOne.setSelected(true);
					// setRefreshing triggers onPullDownToRefresh, which starts CustomerTask(true)
					// and so resets the paging cursor for the new group.
					mListView.setRefreshing();
					break;
				case R.id.customer_type_two :
					mCustomerType = "0";
					mTypeTwo.setSelected(true);
					mListView.setRefreshing();
					break;
				case R.id.customer_type_three :
					mCustomerType = "2";
					mTypeThree.setSelected(true);
					mListView.setRefreshing();
					break;
				default :
					break;
			}
		}

	}

}
