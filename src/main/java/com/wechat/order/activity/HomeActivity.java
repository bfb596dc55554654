/*
 * Runs the merchant's main screen: a bar of five module tabs that swap fragments in one container,
 * a slide menu with account, cache, about and logout actions, and a toggle that sends the store's
 * open or closed state to the server. Each tab click goes through switchModule, which detaches the
 * fragment under mCurrentfragmentTag, then attaches or creates the one tagged "fragment" plus the
 * tab id. After that, setSelecteModule highlights the matching tab. A receiver registered in
 * onCreate adds each new-order broadcast to the static mOrderCount, which drives the badge and
 * starts or stops OrderService. AsyncTasks do the update check, cache cleaning and store-state
 * requests, and each reports back on the UI thread.
 */
package com.wechat.order.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.net.data.BaseParam;
import com.wechat.order.net.data.BaseResult;
import com.wechat.order.net.data.GetApkInfoResult;
import com.wechat.order.net.data.UpdateStoreStateParam;
import com.wechat.order.service.OrderService;
import com.wechat.order.service.PollingService;
import com.wechat.order.util.CommonUtils;
import com.wechat.order.view.SlideMenu;

public class HomeActivity extends BaseActivity {
	/**
	 * Static, so the pending-order total outlives any one instance of this activity; onResume
	 * rebuilds the badge from it.
	 */
	public static int mOrderCount = 0;

	public TextView mNotification;

	public SlideMenu slideMenu;

	private FrameLayout mUserInfo;
	private TextView mUserName, mVersionText;
	private LinearLayout mCleanCacheLayout;
	private RelativeLayout mAboutLayout;
	private ImageView mLogoutBtn;

	private RelativeLayout mOrderLayout;
	private LinearLayout mShopLayout;
	private LinearLayout mSalesLayout;
	private LinearLayout mMenuLayout;
	private LinearLayout mCustomerLayout;

	private ImageView mOrderImage;
	private ImageView mShopImage;
	private ImageView mSalesImage;
	private ImageView mMenuImage;
	private ImageView mCustomerImage;

	private TextView mOrderText;
	private TextView mShopText;
	private TextView mSalesText;
	private TextView mMenuText;
	private TextView mCustomerText;

	private FragmentManager mFragmentManager;

	/**
	 * Tag of the fragment now shown; while it is empty, findFragmentByTag finds nothing, so the
	 * first switch detaches nothing.
	 */
	private String mCurrentfragmentTag = "";

	private ImageView mAddStyleBtn, mAddGoodsBtn;

	private ToggleButton mOpenBtn;

	/**
	 * Resource id of the active tab's layout; tab clicks pass it to switchModule as the previous
	 * module.
	 */
	private int mSelectedModule;

	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always warns.
	 */
	private long mExitTime;

	private OrderReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		slideMenu = (SlideMenu) findViewById(R.id.slide_menu);
		mFragmentManager = getSupportFragmentManager();

		mReceiver = new OrderReceiver();

		findViews();
		initViews();
		// Callers may open a given tab through the "module" extra; without it the order tab is
		// shown.
		mSelectedModule = getIntent().getIntExtra("module", R.id.module_order);
		switchModule(mSelectedModule, 0);
		new CheckUpdateTask().execute();
		// Registered after findViews, because the receiver calls updateOrder, which writes to
		// mNotification.
		registerReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws the badge from the shared count: a count of 3 shows "3", and 0 hides the badge.
		if (mOrderCount > 0) {
			mNotification.setVisibility(View.VISIBLE);
			mNotification.setText("" + mOrderCount);
		} else {
			mNotification.setVisibility(View.GONE);
		}
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"INTENT_ACTION_NEW_ORDER");
		registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Adds count to the running total and keeps the badge and OrderService in step with it. A
	 * positive total shows the number and starts the service; otherwise the badge is hidden, the
	 * service stopped and the total reset to 0. For example, a total of 2 followed by
	 * updateOrder(-5) gives -3, which hides the badge and stores 0.
	 */
	public void updateOrder(int count) {
		Intent serviceIntent = new Intent(HomeActivity.this, OrderService.class);
		mOrderCount += count;

		if (mOrderCount > 0) {
			mNotification.setVisibility(View.VISIBLE);
			mNotification.setText("" + mOrderCount);
			startService(serviceIntent);
		} else {
			mNotification.setVisibility(View.GONE);
			stopService(serviceIntent);
			mOrderCount = 0;
		}
	}

	private void findViews() {
		mOrderLayout = (RelativeLayout) findViewById(R.id.module_order);
		mShopLayout = (LinearLayout) findViewById(R.id.module_shop);
		mSalesLayout = (LinearLayout) findViewById(R.id.module_sales);
		mMenuLayout = (LinearLayout) findViewById(R.id.module_menu);
		mCustomerLayout = (LinearLayout) findViewById(R.id.module_customer);

		mNotification = (TextView) findViewById(R.id.notification);

		mOrderImage = (ImageView) findViewById(R.id.order);
		mShopImage = (ImageView) findViewById(R.id.shop);
		mSalesImage = (ImageView) findViewById(R.id.sales);
		mMenuImage = (ImageView) findViewById(R.id.menu);
		mCustomerImage = (ImageView) findViewById(R.id.customer);

		mOrderText = (TextView) findViewById(R.id.order_text);
		mShopText = (TextView) findViewById(R.id.shop_text);
		mSalesText = (TextView) findViewById(R.id.sales_text);
		mMenuText = (TextView) findViewById(R.id.menu_text);
		mCustomerText = (TextView) findViewById(R.id.customer_text);

		mAddGoodsBtn = (ImageView) findViewById(R.id.add_goods_btn);
		mAddStyleBtn = (ImageView) findViewById(R.id.add_style_btn);

		mUserName = (TextView) findViewById(R.id.user_name);
		mUserInfo = (FrameLayout) findViewById(R.id.layout03);
		mAboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
		mVersionText = (TextView) findViewById(R.id.version_text);
		mCleanCacheLayout = (LinearLayout) findViewById(R.id.layout04);
		mLogoutBtn = (ImageView) findViewById(R.id.logout_btn);

		mOpenBtn = (ToggleButton) findViewById(R.id.update_state_btn);
	}

	private void initViews() {
		// Reads the login name from OrderApplication.mUserInfo, so the user info must already be
		// loaded when this activity starts.
		mUserName.setText(OrderApplication.mUserInfo.getLoginName());

		// A null version leaves the layout's default text in place.
		if (CommonUtils.getAppVersion(this) != null) {
			mVersionText.setText("V" + CommonUtils.getAppVersion(this));
		}

		// Each tab listener passes the current module as the previous one. Tapping the tab already
		// shown still runs a transaction that detaches and reattaches the same fragment.
		mOrderLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				switchModule(R.id.module_order, mSelectedModule);
			}
		});

		mShopLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				switchModule(R.id.module_shop, mSelectedModule);
			}
		});

		mSalesLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				switchModule(R.id.module_sales, mSelectedModule);

			}
		});

		mMenuLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				switchModule(R.id.module_menu, mSelectedModule);
			}
		});

		mCustomerLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				switchModule(R.id.module_customer, mSelectedModule);
			}
		});

		mAddGoodsBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						AddGoodsActivity.class);
				startActivity(intent);
				// Closes the slide menu so that returning here shows the module content rather
				// than the open menu.
				slideMenu.closeMenu();
			}
		});

		mAddStyleBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						AddGoodsStyleActivity.class);
				startActivity(intent);
				slideMenu.closeMenu();
			}
		});

		mUserInfo.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						UserInfoActivity.class);
				startActivity(intent);
				slideMenu.closeMenu();
			}
		});

		mCleanCacheLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HomeActivity.this);
				builder.setTitle("确定清除？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The cache is cleared off the UI thread, and only after the user
								// confirms.
								new CleanCacheTask().execute();
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();

			}
		});

		mAboutLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}

		});

		mLogoutBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HomeActivity.this);
				builder.setTitle("确定退出？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Logout hides the badge, finishes the tracked activities, deletes
								// the stored user info and stops OrderService before opening the
								// login screen.
								mNotification.setVisibility(View.GONE);
								OrderApplication.clearActivityList();
								OrderApplication.mUserInfo.delUserInfo();

								Intent serviceIntent = new Intent(
										HomeActivity.this, OrderService.class);
								stopService(serviceIntent);
								startActivity(new Intent(HomeActivity.this,
										LoginActivity.class));
							}
						});

				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();

			}
		});

		// A stored open flag of "3" leaves the toggle unchecked; any other value checks it.
		mOpenBtn.setChecked(!OrderApplication.mStoreInfo.getOpenflg().equals("3"));
		mOpenBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The ToggleButton has already flipped by the time the click arrives, so the task
				// sends the new state and reverts the toggle if the request fails.
				new UpdateStoreStateTask().execute();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit. The first press, or one more than 2 s after the last
		// warning, stores the time and shows a toast. For example, presses at 10000 and 11500 ms
		// exit, while presses at 10000 and 12500 ms only warn again.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			mExitTime = System.currentTimeMillis();
			Toast.makeText(HomeActivity.this, R.string.warn_exit_msg,
					Toast.LENGTH_SHORT).show();
		} else {
			mApplication.finish();
		}
	}

	/**
	 * Fragments are kept by tag and detached rather than removed, so each module's fragment
	 * instance is reused when its tab is chosen again. The preMoudleId argument is not read.
	 */
	public void switchModule(int moudleId, int preMoudleId) {

		String frontTag = "fragment" + moudleId;

		FragmentTransaction ft = mFragmentManager.beginTransaction();
		Fragment currentFragment = mFragmentManager
				.findFragmentByTag(mCurrentfragmentTag);

		if (currentFragment != null) {
			ft.detach(currentFragment);
		}

		Fragment frontFragment = mFragmentManager.findFragmentByTag(frontTag);
		// A fragment found by tag is reattached, which rebuilds its view. Otherwise a new one is
		// added to fragment_layout under frontTag so that later switches can find it.
		if (frontFragment != null) {
			ft.attach(frontFragment);
		} else {
			frontFragment = makeFragment(moudleId);
			ft.add(R.id.fragment_layout, frontFragment, frontTag);
		}

		// The tag is stored before commit, so the next switch finds and detaches this fragment.
		mCurrentfragmentTag = frontTag;
		ft.commit();

		setSelecteModule(moudleId);
	}

	/**
	 * Maps a tab layout id to a new fragment of that module; any id not listed returns null.
	 */
	private Fragment makeFragment(int moudleId) {
		Fragment fragment = null;
		switch (moudleId) {
		case R.id.module_order:
			fragment = new OrderFragment();
			break;
		case R.id.module_shop:
			fragment = new ShopFragment();
			break;
		case R.id.module_menu:
			fragment = new MenuFragment();
			break;
		case R.id.module_customer:
			fragment = new CustomerFragment();
			break;
		case R.id.module_sales:
			fragment = new SalesFragment();
			break;

		default:
			break;
		}

		return fragment;
	}

	/**
	 * The parameter shadows the field, so this. stores it. All five tabs are cleared first,
	 * leaving exactly one highlighted, or none for an unknown id.
	 */
	private void setSelecteModule(int mSelectedModule) {
		this.mSelectedModule = mSelectedModule;

		setOrderModuletate(false);
		setShopModuletate(false);
		setSalesModuletate(false);
		setMenuModuletate(false);
		setCustomerModuletate(false);

		switch (mSelectedModule) {
		case R.id.module_order:
			setOrderModuletate(true);
			break;
		case R.id.module_shop:
			setShopModuletate(true);
			break;
		case R.id.module_menu:
			setMenuModuletate(true);
			break;
		case R.id.module_customer:
			setCustomerModuletate(true);
			break;
		case R.id.module_sales:
			setSalesModuletate(true);
			break;

		default:
			break;
		}

	}

	/**
	 * Each of the five setters below sets the selected state on one tab's icon and label together.
	 */
	private void setOrderModuletate(boolean state) {
		mOrderImage.setSelected(state);
		mOrderText.setSelected(state);
	}

	private void setShopModuletate(boolean state) {
		mShopImage.setSelected(state);
		mShopText.setSelected(state);
	}

	private void setSalesModuletate(boolean state) {
		mSalesImage.setSelected(state);
		mSalesText.setSelected(state);
	}

	private void setMenuModuletate(boolean state) {
		mMenuImage.setSelected(state);
		mMenuText.setSelected(state);
	}

	private void setCustomerModuletate(boolean state) {
		mCustomerImage.setSelected(state);
		mCustomerText.setSelected(state);
	}

	/**
	 * 查询是否是最新版本
	 * 
	 */
	private class CheckUpdateTask extends
			AsyncTask<Void, Void, GetApkInfoResult> {

		/**
		 * Queries the server only while OrderApplication.mUpdateTask is null; otherwise it returns
		 * null, and onPostExecute shows nothing.
		 */
		@Override
		protected GetApkInfoResult doInBackground(Void... params) {
			GetApkInfoResult ret = null;

			if (OrderApplication.mUpdateTask == null) {
				JSONAccessor accessor = new JSONAccessor(HomeActivity.this,
						1);
				BaseParam param = new BaseParam();
				param.setAction("GetApkInfo");
				// Sends the "GetApkInfo" action and parses the reply into GetApkInfoResult.
				ret = accessor.execute("https://203.0.113.15/weixinOrder/ApkServlet", param,
						GetApkInfoResult.class);
			}

			return ret;
		}

		@Override
		protected void onPostExecute(final GetApkInfoResult result) {
			// The prompt appears only when code is 1 and the local version string compares below
			// the server's. The comparison is a case-insensitive string compare, so "1.2" against
			// "1.3" is below zero and prompts.
			if (result != null) {
				if (result.getCode() == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							HomeActivity.this);
					if (CommonUtils.getAppVersion(HomeActivity.this)
							.compareToIgnoreCase(
									result.getApkInfo().getVersion()) < 0) {
						builder.setTitle(R.string.app_name)
								.setMessage("发现新版本！赶紧升级吧！")
								.setPositiveButton(
										R.string.update_now,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// Passes the server's download URL to the
												// application to perform the update.
												mApplication.updateApk(result
														.getApkInfo()
														.getApkUrl());
												dialog.dismiss();
											}
										})
								.setNegativeButton(
										R.string.update_wait,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										}).show();
					}
				}
			}
		}

	}

	/**
	 * Shows a progress dialog, runs CommonUtils.cleanCache in the background and turns any
	 * exception into false, so the toast reports failure.
	 */
	private class CleanCacheTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(HomeActivity.this);
			progressDialog.setMessage("清理中…");
			// A touch outside the dialog does not dismiss it, but the back key can.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CommonUtils.cleanCache(HomeActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			progressDialog.dismiss();
			if (result) {
				Toast.makeText(HomeActivity.this, "清理完成", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(HomeActivity.this, "清理失败", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Sends the toggle's current state to the store servlet, then either saves it locally or
	 * restores the toggle.
	 */
	private class UpdateStoreStateTask extends
			AsyncTask<Void, Void, BaseResult> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(HomeActivity.this);
			mProgressDialog.setMessage("处理中…");
			mProgressDialog.show();
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(HomeActivity.this,
					1);
			UpdateStoreStateParam param = new UpdateStoreStateParam();
			param.setAction("UpdateStoreState");
			// User and store ids are kept as strings and parsed to int for the request.
			param.setUserId(Integer.parseInt(OrderApplication.mUserInfo
					.getUserId()));
			param.setStoreId(Integer.parseInt(OrderApplication.mStoreInfo
					.getId()));
			// An unchecked toggle sends 3 (closed) and a checked one sends 1.
			param.setOpenflg(!mOpenBtn.isChecked() ? 3 : 1);
			return accessor.execute("http://203.0.113.15/weixinOrder/StoreServlet", param,
					BaseResult.class);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);

			mProgressDialog.dismiss();
			if (result != null) {
				// On code 1, the local flag is saved to match the toggle, as "1" or "3". On any
				// other code, or a null result, the toggle flips back to match the server. For
				// example, a closed store tapped to checked sends 1; if the reply has code 0, the
				// toggle returns to unchecked.
				if (result.getCode() == 1) {
					OrderApplication.mStoreInfo
							.setOpenflg(mOpenBtn.isChecked() ? "1" : "3");
				} else {
					mOpenBtn.setChecked(!mOpenBtn.isChecked());
				}
				Toast.makeText(HomeActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
			} else {
				mOpenBtn.setChecked(!mOpenBtn.isChecked());
				Toast.makeText(HomeActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Each "INTENT_ACTION_NEW_ORDER" broadcast adds one pending order through updateOrder.
	 */
	private class OrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"INTENT_ACTION_NEW_ORDER")) {
				updateOrder(1);
			}
		}
	}

	/**
	 * Sends the given open flag together with the stored push ids. On code 1 it finishes the
	 * tracked activities, stops OrderService and PollingService and opens the login screen; on
	 * failure it shows logout_error.
	 */
	public class UpdateStoreStatusTask extends
			AsyncTask<Void, Void, BaseResult> {

		private int mStatus;
		private Context mContext;

		public UpdateStoreStatusTask(Context mContext, int mStatus) {
			this.mStatus = mStatus;
			this.mContext = mContext;
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			// Push ids are read from "PrefsFile" and default to empty strings when they are
			// absent.
			SharedPreferences settings = getSharedPreferences("PrefsFile",
					MODE_PRIVATE);
			JSONAccessor accessor = new JSONAccessor(mContext,
					1);
			UpdateStoreStateParam param = new UpdateStoreStateParam();
			param.setAction("UpdateStoreState");
			param.setUserId(Integer.parseInt(OrderApplication.mUserInfo
					.getUserId()));
			param.setStoreId(Integer.parseInt(OrderApplication.mStoreInfo
					.getId()));
			param.setpChannelid(settings.getString(
					"push_channelid", ""));
			param.setpUid(settings.getString("push_uid", ""));
			param.setOpenflg(mStatus);
			return accessor.execute("http://203.0.113.15/weixinOrder/StoreServlet", param,
					BaseResult.class);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);

			if (result != null && result.getCode() == 1) {
				OrderApplication.clearActivityList();
				Intent serviceIntent = new Intent(HomeActivity.this,
						OrderService.class);
				stopService(serviceIntent);
				stopService(new Intent(HomeActivity.this,
						PollingService.class));
				startActivity(new Intent(HomeActivity.this,
						LoginActivity.class));
			} else {
				Toast.makeText(HomeActivity.this, R.string.logout_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

}
