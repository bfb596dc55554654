/*
 * Shows a store's profile from the static OrderApplication.mStoreInfo and
 * OrderApplication.mStoreDiscounts, and sends each edit to the server through UpdateStoreInfoTask.
 * Plain text fields open ModifyTextInfoActivity. The logo goes through camera or gallery, then
 * crop, then upload. Opening hours, delivery distance, open state, the two checkbox pairs and the
 * full/reduce discounts are sent directly from this screen. Every update carries the invoice flag,
 * the repertory flag, any pending discount deletion and the two discount inputs. mUpdateType picks
 * the one extra field. A successful reply replaces the shared store data, and GetShopInfo redraws
 * the screen from it.
 */
package com.wechat.order.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.BitmapUtils;
import com.daoshun.lib.util.FileUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.common.Constants;
import com.wechat.order.common.Settings;
import com.wechat.order.data.StoreDiscounts;
import com.wechat.order.net.data.UpdateStoreInfoParam;
import com.wechat.order.net.data.UpdateStoreInfoResult;
import com.wechat.order.util.CacheImageLoader;
import com.wechat.order.util.CommonUtils;
import com.wechat.order.util.ImageLoader;
import com.wechat.order.view.TitleBar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One fragment handles every row click through its own onClick. The update fields set before a
 * task starts are the only channel into doInBackground, since execute() is always called with no
 * params.
 */
public class ShopFragment extends BaseFragment implements OnClickListener {

	/**
	 * Loads the logo and the three store pictures by URL. A listener applies a bitmap only when it
	 * is not null, so a failed load keeps whatever the ImageView showed before.
	 */
	private CacheImageLoader mImageLoader;
	/**
	 * The host cast to HomeActivity, used as Context and for its slideMenu. onAttach throws
	 * ClassCastException if the host is any other activity.
	 */
	private HomeActivity mMainActivity;
	private TitleBar mTitleBar;
	private ImageView mShopLogo;
	private TextView mShopName;
	private TextView mShopAddress;
	private TextView mShopPhone;
	private TextView mShopState;
	private TextView mShopValid;
	private TextView mShopSendDistance;
	private TextView mShopSendMoney;
	private TextView mShopDeliveryTime;
	private TextView mShopTime;
	private TextView mShopLevel;
	private TextView mShopHygiene;
	private ImageView mShopPicOne;
	private ImageView mShopPicTwo;
	private ImageView mShopPicThree;
	private TextView mShopNotice;
	private TextView mShopInfo;
	/**
	 * The latest photo, time or distance dialog. onPostExecute closes it after a successful
	 * update, so a failed request leaves it open for another try.
	 */
	private Dialog mDialog;
	private CheckBox mPiao;
	private CheckBox mHui;
	private CheckBox mKu;
	private CheckBox mCun;
	/**
	 * Invoice flag sent on every update: 1 while mHui is checked, 0 while mPiao is checked.
	 */
	private int Piao = 0;
	private int Hui = 0;
	/**
	 * Repertory flag sent on every update: 1 while mKu is checked, 0 while mCun is checked.
	 */
	private int ku = 0;
	private int cun = 0;
	private EditText mMan;
	private EditText mReduce;
	private ImageButton mAdd;
	private LinearLayout mSaleLayout;
	private LinearLayout mMJLayout;
	/**
	 * Image file the last camera, gallery or crop step wrote in Settings.TEMP_PATH. After a crop
	 * it is the file uploaded as the logo.
	 */
	private File mFile;
	/**
	 * Delivery radius chosen in GetDistanceDialog, in kilometres as a decimal string such as
	 * "0.5". doInBackground multiplies it by 1000 before sending.
	 */
	private String mDistance;
	/**
	 * Chooses which single field doInBackground adds to the request. It is reset to 0 only after a
	 * successful reply, so after a failure the next task sends the same field again.
	 */
	private int mUpdateType;
	/**
	 * The task currently running. The progress dialog's cancel listener reads it, and
	 * onPostExecute and Stop set it back to null.
	 */
	private UpdateStoreInfoTask mUpdateStoreInfoTask;
    /**
     * Id of a discount row whose delete button was pressed. It is sent with every request until a
     * successful reply clears it.
     */
    private String mDelDiscountId;
    private TextView mDispatch;
    private TextView mPackage;
    
	/**
	 * Hour and minute parts of the two opening periods, kept as strings. Values parsed from stored
	 * times keep their own form ("8" or "08"). Picker changes store two digits. GetTimeDialog and
	 * the submit check read them with Integer.parseInt.
	 */
	private String mStartHour = "0";
	private String mStartMinute = "0";
	private String mEndHour = "0";
	private String mEndMinute = "0";
	private String mStartHour2 = "0";
	private String mStartMinute2 = "0";
	private String mEndHour2 = "0";
	private String mEndMinute2 = "0";	
	private TextView  mShopTime2;
	
	/**
	 * Field codes. Some are handed to ModifyTextInfoActivity as INTENT_EXTRA_MODIFY_CODE, and the
	 * others select a branch in doInBackground.
	 */
	private final int SHOP_TYPE_LOGO = 1001;
	private final int SHOP_TYPE_NAME = 1002;
	private final int SHOP_TYPE_ADDRESS = 1003;
	private final int SHOP_TYPE_PHONE = 1004;
	private final int SHOP_TYPE_STATE = 1011;
	private final int SHOP_TYPE_SENDDISTANCE = 1007;
	private final int SHOP_TYPE_SENDMONEY = 1008;
	private final int SHOP_TYPE_DELIVERYTIME = 1009;

	private final int SHOP_TYPE_TIME = 1010;
	private final int SHOP_TYPE_DISPATCH = 1012;
	private final int SHOP_TYPE_PACKAGE = 1013;	
	private final int SHOP_TYPE_PIC = 1017;
	private final int SHOP_TYPE_NOTICE = 1018;
	private final int SHOP_TYPE_INFO = 1019;
	/**
	 * Suffix of each temporary image name, appended to a random UUID so each capture or pick gets
	 * its own file.
	 */
	private static final String PHOTO_TEMP_FILE = "Image.jpg";
	/**
	 * Builds the image loader on the host activity before the view is created, since onInitView
	 * and GetShopInfo need both.
	 */
	@Override
	public void onAttach(Activity activity) {
		mMainActivity = (HomeActivity) getActivity();
		mImageLoader = new CacheImageLoader(mMainActivity);
		super.onAttach(activity);
	}

	/**
	 * Wires the views first so that AddGroup and GetShopInfo have their targets. Discount rows are
	 * only added when the shared list already exists.
	 */
	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.shop_layout, container, false);
		findViews(view);
		initViews();
		if (OrderApplication.mStoreDiscounts != null) {
			AddGroup(OrderApplication.mStoreDiscounts);
		}
		GetShopInfo();
		return view;
	}

	/**
	 * Looks up every view from shop_layout. It connects the detail rows to onClick, the add button
	 * to a discount update, and the four checkboxes to the shared listener.
	 */
	private void findViews(View view) {
		mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
		mShopLogo = (ImageView) view.findViewById(R.id.shop_logo);
		mShopName = (TextView) view.findViewById(R.id.shop_name);
		mShopAddress = (TextView) view.findViewById(R.id.shop_address);
		mShopPhone = (TextView) view.findViewById(R.id.shop_phone);
		mShopState = (TextView) view.findViewById(R.id.shop_state);
		mShopValid = (TextView) view.findViewById(R.id.shop_valid);
		mShopSendDistance = (TextView) view
				.findViewById(R.id.shop_send_distance);
		mShopSendMoney = (TextView) view.findViewById(R.id.shop_send_money);
		mShopDeliveryTime = (TextView) view
				.findViewById(R.id.shop_delivery_time);
		mShopTime = (TextView) view.findViewById(R.id.shop_time);
		mShopTime2 = (TextView) view.findViewById(R.id.shop_time2);
		mShopLevel = (TextView) view.findViewById(R.id.shop_level);
		mShopHygiene = (TextView) view.findViewById(R.id.shop_hygiene);
		mDispatch = (TextView) view.findViewById(R.id.dispatch_fee);
		mPackage = (TextView) view.findViewById(R.id.package_fee);
		mShopPicOne = (ImageView) view.findViewById(R.id.shop_pic_one);
		mShopPicTwo = (ImageView) view.findViewById(R.id.shop_pic_two);
		mShopPicThree = (ImageView) view.findViewById(R.id.shop_pic_three);
		mShopNotice = (TextView) view.findViewById(R.id.shop_notice);
		mShopInfo = (TextView) view.findViewById(R.id.shop_info);
		mPiao = (CheckBox) view.findViewById(R.id.piao_check);
		mHui = (CheckBox) view.findViewById(R.id.hui_check);
		mKu = (CheckBox) view.findViewById(R.id.ku_check);
		mCun = (CheckBox) view.findViewById(R.id.cun_check);
		mMan = (EditText) view.findViewById(R.id.man_fee);
		mReduce = (EditText) view.findViewById(R.id.jian_fee);
		mAdd = (ImageButton) view.findViewById(R.id.add_button);	
		mSaleLayout = (LinearLayout) view.findViewById(R.id.onsale_layout);
		mMJLayout = (LinearLayout) view.findViewById(R.id.man_jian_layout);
		// Hides the soft keyboard, then sends the man_fee and jian_fee texts as a new full/reduce
		// discount. The request also repeats whatever mUpdateType is currently set.
		mAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(
	                    Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(mAdd.getWindowToken(), 0);
				mUpdateStoreInfoTask = new UpdateStoreInfoTask();
				mUpdateStoreInfoTask.execute();
			}
		});
		// Every row below goes to this fragment's onClick, which switches on the view id.
		view.findViewById(R.id.logo_layout).setOnClickListener(this);
		view.findViewById(R.id.name_layout).setOnClickListener(this);
		view.findViewById(R.id.address_layout).setOnClickListener(this);
		view.findViewById(R.id.shop_phone).setOnClickListener(this);
		view.findViewById(R.id.valid_layout).setOnClickListener(this);
		view.findViewById(R.id.send_distance_layout).setOnClickListener(this);
		view.findViewById(R.id.send_money_layout).setOnClickListener(this);
		view.findViewById(R.id.delivery_time_layout).setOnClickListener(this);
		view.findViewById(R.id.time_layout).setOnClickListener(this);
		view.findViewById(R.id.time_layout2).setOnClickListener(this);
		view.findViewById(R.id.state_layout).setOnClickListener(this);
		view.findViewById(R.id.level_layout).setOnClickListener(this);
		view.findViewById(R.id.hygiene_layout).setOnClickListener(this);
		view.findViewById(R.id.pic_layout).setOnClickListener(this);
		view.findViewById(R.id.notice_layout).setOnClickListener(this);
		view.findViewById(R.id.info_layout).setOnClickListener(this);
		view.findViewById(R.id.dispatch_layout).setOnClickListener(this);
		view.findViewById(R.id.package_layout).setOnClickListener(this);
		
		// GetShopInfo detaches and reattaches this same listener while it restores the saved
		// states.
		mHui.setOnCheckedChangeListener(listener);

		mPiao.setOnCheckedChangeListener(listener);

		mKu.setOnCheckedChangeListener(listener);

		mCun.setOnCheckedChangeListener(listener);

	}

	/**
	 * The checkboxes work as two exclusive pairs. Checking one box sets its flag and unchecks its
	 * partner. Unchecking the partner calls this listener again for that box, which starts a task
	 * of its own. Every change, checked or unchecked, sends an update carrying the current Piao
	 * and ku.
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			// Checking mHui sets Piao to 1. Unchecking it leaves Piao as it was.
			case R.id.hui_check:
				if (isChecked) {
					Piao = 1;
					mPiao.setChecked(false);
				}
				mUpdateStoreInfoTask = new UpdateStoreInfoTask();
				mUpdateStoreInfoTask.execute();
				break;
			// Checking mPiao sets Piao back to 0.
			case R.id.piao_check:
				if (isChecked) {
					Piao = 0;
					mHui.setChecked(false);
				}
				mUpdateStoreInfoTask = new UpdateStoreInfoTask();
				mUpdateStoreInfoTask.execute();

				break;
			// Same pattern for the second pair: mKu means ku = 1 and mCun means ku = 0.
			case R.id.ku_check:

				if (isChecked) {
					ku = 1;
					mCun.setChecked(false);
				}
				mUpdateStoreInfoTask = new UpdateStoreInfoTask();
				mUpdateStoreInfoTask.execute();
				break;
			case R.id.cun_check:

				if (isChecked) {
					ku = 0;
					mKu.setChecked(false);
				}
				mUpdateStoreInfoTask = new UpdateStoreInfoTask();
				mUpdateStoreInfoTask.execute();
				break;
			}
		}
	};

	/**
	 * Sets the title and makes the left button toggle the host's slide menu. It opens the menu
	 * while the main screen shows and closes it otherwise.
	 */
	private void initViews() {
		mTitleBar.setTitle("店铺详细");
		mTitleBar.setLeftButton(R.drawable.title_user,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						if (mMainActivity.slideMenu.isMainScreenShowing()) {
							mMainActivity.slideMenu.openMenu();
						} else {
							mMainActivity.slideMenu.closeMenu();
						}
					}
				});
	}

	/**
	 * Fills every view from OrderApplication.mStoreInfo. It runs on view creation, on every
	 * resume, and after each successful update. A field that is null leaves the view's previous
	 * text in place.
	 */
	private void GetShopInfo() {
		if (OrderApplication.mStoreInfo.getStoreLogo() != null) {
			mImageLoader.loadImage(OrderApplication.mStoreInfo.getStoreLogo(),
					mShopLogo, new ImageLoader.OnLoadListener() {

						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							if (bitmap != null) {
								((ImageView) targetView)
										.setImageBitmap(bitmap);
							}
						}
					});
		}
		if (OrderApplication.mStoreInfo.getStoreName() != null) {
			mShopName.setText(OrderApplication.mStoreInfo.getStoreName());
		}
		if (OrderApplication.mStoreInfo.getStoreAddress() != null) {
			mShopAddress.setText(OrderApplication.mStoreInfo.getStoreAddress());
		}
		if (OrderApplication.mStoreInfo.getStorePhone() != null) {
			mShopPhone.setText(OrderApplication.mStoreInfo.getStorePhone());
		}

		if (OrderApplication.mStoreInfo.getOpenflg() != null) {
			if (OrderApplication.mStoreInfo.getOpenflg().equals("1")) {
				mShopState.setText("营业中");
			} else {
				mShopState.setText("打烊");
			}
		}

		if (OrderApplication.mStoreInfo.getServiceTime() != null) {
			mShopValid.setText(OrderApplication.mStoreInfo.getServiceTime());
		}
		// The distance is stored in metres and shown in kilometres. For example, "500" parses to
		// 500.0, is divided by 1000 to 0.5, and goes through CommonUtils.formatDouble before the
		// unit is appended.
		if (OrderApplication.mStoreInfo.getSendDistance() != null) {
			mShopSendDistance
					.setText(CommonUtils.formatDouble(Double.parseDouble(OrderApplication.mStoreInfo.getSendDistance()) / 1000) + "公里");
		}
		if (OrderApplication.mStoreInfo.getSendPrice() != null) {
			mShopSendMoney
					.setText(OrderApplication.mStoreInfo.getSendPrice() + "元");
		}
		if (OrderApplication.mStoreInfo.getSendmoney() != null) {
			mDispatch
					.setText(OrderApplication.mStoreInfo.getSendmoney() + "元");
		}
		// The packaging fee label is only set when the parsed value is not zero, so "0" or "0.00"
		// leaves the label unchanged.
		if (OrderApplication.mStoreInfo.getPagmoney() != null) {
			if(Double.parseDouble(OrderApplication.mStoreInfo.getPagmoney())!=0)
			mPackage
					.setText(OrderApplication.mStoreInfo.getPagmoney() + "元");
		}
		// showing the saved settings is no change of them: no update is sent for it
		mHui.setOnCheckedChangeListener(null);
		mPiao.setOnCheckedChangeListener(null);
		mKu.setOnCheckedChangeListener(null);
		mCun.setOnCheckedChangeListener(null);
		// An invoice value of 1 checks mHui and any other value checks mPiao. The field is reset
		// to match, so the next update sends what the boxes show.
		if (OrderApplication.mStoreInfo.getInvoice() == 1) {
			Piao = 1;
			mPiao.setChecked(false);
			mHui.setChecked(true);
		} else {
			Piao = 0;
			mPiao.setChecked(true);
			mHui.setChecked(false);
		}
		// A repertory value of 1 checks mKu and any other value checks mCun, with ku set to match.
		if (OrderApplication.mStoreInfo.getRepertoryflg() == 1) {
			ku = 1;
			mKu.setChecked(true);
			mCun.setChecked(false);
		} else {
			ku = 0;
			mKu.setChecked(false);
			mCun.setChecked(true);
		}
		mHui.setOnCheckedChangeListener(listener);
		mPiao.setOnCheckedChangeListener(listener);
		mKu.setOnCheckedChangeListener(listener);
		mCun.setOnCheckedChangeListener(listener);
		if (OrderApplication.mStoreInfo.getSendTime() != null) {
			mShopDeliveryTime.setText(OrderApplication.mStoreInfo.getSendTime()
					+ "分钟");
		}
		// Both periods are redrawn only when all four times are non-empty. Otherwise the hour
		// fields and labels keep their previous values.
		if (OrderApplication.mStoreInfo.getStartTime() != null && !OrderApplication.mStoreInfo.getStartTime().equals("") &&
				OrderApplication.mStoreInfo.getEndTime() != null && !OrderApplication.mStoreInfo.getEndTime().equals("") &&
				OrderApplication.mStoreInfo.getAfternoonStartTime() != null && !OrderApplication.mStoreInfo.getAfternoonStartTime().equals("") &&
				OrderApplication.mStoreInfo.getAfternoonEndTime() != null && !OrderApplication.mStoreInfo.getAfternoonEndTime().equals("")) {
			
			// A time is split into hour and minute only when it has exactly one colon. "8:30"
			// gives "8" and "30", while "830" falls back to "0" and "0".
			if (OrderApplication.mStoreInfo.getStartTime().split(":").length == 2) {
				mStartHour = OrderApplication.mStoreInfo.getStartTime()
						.split(":")[0];
				mStartMinute = OrderApplication.mStoreInfo.getStartTime()
						.split(":")[1];
			} else {
				mStartHour = "0";
				mStartMinute = "0";
			}
			
			if (OrderApplication.mStoreInfo.getAfternoonStartTime().split(":").length == 2) {
				mStartHour2 = OrderApplication.mStoreInfo.getAfternoonStartTime() 
						.split(":")[0];
				mStartMinute2 = OrderApplication.mStoreInfo.getAfternoonStartTime()
						.split(":")[1];
			} else {
				mStartHour2 = "0";
				mStartMinute2 = "0";
			}

			if (OrderApplication.mStoreInfo.getEndTime().split(":").length == 2) {
				mEndHour = OrderApplication.mStoreInfo.getEndTime().split(":")[0];
				mEndMinute = OrderApplication.mStoreInfo.getEndTime()
						.split(":")[1];
			} else {
				mEndHour = "0";
				mEndMinute = "0";
			}
			
			if (OrderApplication.mStoreInfo.getAfternoonEndTime().split(":").length == 2) {
				mEndHour2 = OrderApplication.mStoreInfo.getAfternoonEndTime().split(":")[0];
				mEndMinute2 = OrderApplication.mStoreInfo.getAfternoonEndTime()
						.split(":")[1];
			} else {
				mEndHour2 = "0";
				mEndMinute2 = "0";
			}

			// The fallback pair "0"/"0" makes the start show as "00:00". For example, a start of
			// "abc" with an end of "12:00" shows "00:00--12:00". A stored "00:30" splits into
			// "00", which is not "0", so it prints as stored.
			if(mStartHour.equals("0") && mStartMinute.equals("0")){
				mShopTime.setText("00:00--" + OrderApplication.mStoreInfo.getEndTime());
			}else if(mEndHour.equals("0") && mEndMinute.equals("0")){
				mShopTime.setText(OrderApplication.mStoreInfo.getStartTime() + "--00:00");
			}else{
				mShopTime.setText(OrderApplication.mStoreInfo.getStartTime() 
						+ "--" + OrderApplication.mStoreInfo.getEndTime());
			}
			
			// Same display rule for the afternoon period, using its own four fields.
			if(mStartHour2.equals("0") && mStartMinute2.equals("0")){
				mShopTime2.setText("00:00--" + OrderApplication.mStoreInfo.getAfternoonEndTime());
			}else if(mEndHour2.equals("0") && mEndMinute2.equals("0")){
				mShopTime2.setText(OrderApplication.mStoreInfo.getAfternoonStartTime()
						+ "--00:00");
			}else{
				mShopTime2.setText(OrderApplication.mStoreInfo.getAfternoonStartTime()
						+ "--" + OrderApplication.mStoreInfo.getAfternoonEndTime());
			}
		}

		if (OrderApplication.mStoreInfo.getStoreStar() != null) {
			mShopLevel.setText(OrderApplication.mStoreInfo.getStoreStar());
		}
		if (OrderApplication.mStoreInfo.getEnvironment() != null) {
			mShopHygiene.setText(OrderApplication.mStoreInfo.getEnvironment());
		}
		// The first two pictures are made visible before loading. The listener fills each one only
		// when a bitmap arrives.
		if (OrderApplication.mStoreInfo.getImage1() != null) {
			mShopPicOne.setVisibility(View.VISIBLE);
			mImageLoader.loadImage(OrderApplication.mStoreInfo.getImage1(),
					mShopPicOne, new ImageLoader.OnLoadListener() {

						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							if (bitmap != null) {
								((ImageView) targetView)
										.setImageBitmap(bitmap);
							}
						}
					});
		}
		if (OrderApplication.mStoreInfo.getImage2() != null) {
			mShopPicTwo.setVisibility(View.VISIBLE);
			mImageLoader.loadImage(OrderApplication.mStoreInfo.getImage2(),
					mShopPicTwo, new ImageLoader.OnLoadListener() {

						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							if (bitmap != null) {
								((ImageView) targetView)
										.setImageBitmap(bitmap);
							}
						}
					});
		}
		if (OrderApplication.mStoreInfo.getImage3() != null) {
			mImageLoader.loadImage(OrderApplication.mStoreInfo.getImage3(),
					mShopPicThree, new ImageLoader.OnLoadListener() {

						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							if (bitmap != null) {
								((ImageView) targetView)
										.setImageBitmap(bitmap);
							}
						}
					});
		}
		if (OrderApplication.mStoreInfo.getStoreNotice() != null) {
			mShopNotice.setText(OrderApplication.mStoreInfo.getStoreNotice());
		}
		if (OrderApplication.mStoreInfo.getStoreIntro() != null) {
			mShopInfo.setText(OrderApplication.mStoreInfo.getStoreIntro());
		}

	}

	/**
	 * Appends one editable row to mMJLayout for each discount whose full or reduce amount is
	 * non-zero. A discount with both at 0 gets no row. The method only appends, so callers clear
	 * mMJLayout first, as onPostExecute does; otherwise rows repeat.
	 */
	public void AddGroup(List<StoreDiscounts> list) {

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getFullMoney() != 0
					|| list.get(i).getReduceMoney() != 0) {
				ViewHolder holder = new ViewHolder();
				View convertView = getLayoutInflater().inflate(
						R.layout.man_jian_layout, null);
				holder.man_fee = (EditText) convertView
						.findViewById(R.id.man_fee1);
				holder.jian_fee = (EditText) convertView
						.findViewById(R.id.jian_fee1);
				holder.del_btn = (ImageButton) convertView
						.findViewById(R.id.del_btn);
				holder.man_fee.setText(list.get(i).getFullMoney() + "");
				holder.jian_fee.setText(list.get(i).getReduceMoney() + "");
				// Each row's delete button captures its own discount id. Pressing it stores that
				// id in mDelDiscountId and starts an update.
				final String id = list.get(i).getId();
				holder.del_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
                        mDelDiscountId = id;
                        mUpdateStoreInfoTask = new UpdateStoreInfoTask();
        				mUpdateStoreInfoTask.execute();
					}
				});
				mMJLayout.addView(convertView);
			}
		}
	}

	/**
	 * Groups one row's views while AddGroup builds that row. It is not kept after the row is
	 * added.
	 */
	class ViewHolder {
		EditText man_fee;
		EditText jian_fee;
		ImageButton del_btn;
	}

	/**
	 * Every click first builds the editor intent with the store id parsed by Integer.parseInt,
	 * even for rows that never use it. A non-numeric id therefore throws before the switch runs.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mMainActivity, ModifyTextInfoActivity.class);
		intent.putExtra("INTENT_EXTRA_MODIFY_STYLE", 10001);
		// Text edits are started with request code 10001, and the picture page uses SHOP_TYPE_PIC.
		// onActivityResult has no branch for either, so the screen shows their effect through the
		// GetShopInfo call in onResume.
		intent.putExtra("INTENT_EXTRA_MODIFY_ID", Integer.parseInt(OrderApplication.mStoreInfo.getId()));
		switch (v.getId()) {
		case R.id.logo_layout:
			getDialog(v);
			break;
		case R.id.name_layout:
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", "店铺名称");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mShopName.getText()
					.toString());
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 0);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", SHOP_TYPE_NAME);
			startActivityForResult(intent, 10001);
			break;
		case R.id.address_layout:
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", "商铺地址");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mShopAddress.getText()
					.toString());
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 0);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", SHOP_TYPE_ADDRESS);
			startActivityForResult(intent, 10001);
			break;
		case R.id.delivery_time_layout:
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", "送达时间");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mShopDeliveryTime
					.getText().toString().replace("分钟", ""));
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 0);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", SHOP_TYPE_DELIVERYTIME);
			startActivityForResult(intent, 10001);
			break;
		case R.id.shop_phone:
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", "商铺电话");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mShopPhone.getText()
					.toString());
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 0);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", SHOP_TYPE_PHONE);
			startActivityForResult(intent, 10001);
			break;
		// Toggles open and closed. doInBackground reads the current label to pick the opposite
		// flag.
		case R.id.state_layout:
			mUpdateType = SHOP_TYPE_STATE;
			mUpdateStoreInfoTask = new UpdateStoreInfoTask();
			mUpdateStoreInfoTask.execute();
			break;
		case R.id.pic_layout:
			intent = new Intent(mMainActivity, ShopPicActivity.class);
			intent.putExtra("shopid", OrderApplication.mStoreInfo.getId());
			startActivityForResult(intent, SHOP_TYPE_PIC);
			break;
		case R.id.notice_layout:
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", " 店铺公告");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mShopNotice.getText()
					.toString());
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 45);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", SHOP_TYPE_NOTICE);
			startActivityForResult(intent, 10001);
			break;
		case R.id.info_layout:
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", " 店铺介绍");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mShopInfo.getText()
					.toString());
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 45);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", SHOP_TYPE_INFO);
			startActivityForResult(intent, 10001);
			break;
		// Sets the type now, because the distance dialog's buttons only start the task.
		case R.id.send_distance_layout:
			mUpdateType = SHOP_TYPE_SENDDISTANCE;
			GetDistanceDialog(v);
			break;
		case R.id.send_money_layout:
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", " 起送金额");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mShopSendMoney
					.getText().toString().replace("元", ""));
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 0);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", SHOP_TYPE_SENDMONEY);
			startActivityForResult(intent, 10001);
			break;
		case R.id.time_layout:
			// the first period can only be edited after the second one
			if(!isTime1){
				// Reads the period back from its label in the "start--end" form that GetShopInfo
				// writes. For example, "08:30--12:00" gives "08", "30", "12" and "00". A label
				// without "--" and ":" cannot be split this way.
				if (mShopTime.getText().toString() != null && !mShopTime.getText().toString().equals("")) {
					mStartHour = mShopTime.getText().toString().split("--")[0]
							.split(":")[0];
					mStartMinute = mShopTime.getText().toString().split("--")[0]
							.split(":")[1];
					mEndHour = mShopTime.getText().toString().split("--")[1]
							.split(":")[0];
					mEndMinute = mShopTime.getText().toString().split("--")[1]
							.split(":")[1];
					
				} else {	
					mStartHour = "0";
					mStartMinute = "0";
					mEndHour = "0";
					mEndMinute = "0";
				}
				// Sets which pair of fields GetTimeDialog loads and its pickers write. This click
				// is allowed only when isTime1 is false, which happens after the second period's
				// dialog has been opened.
				isTime1 = true;
				GetTimeDialog(v.findViewById(R.id.time_layout));
			}else{
				Toast.makeText(mMainActivity, "请先修改营业时间2", Toast.LENGTH_SHORT).show();
			}
			break;
		// Opening the second period's dialog clears isTime1, so the next click on the first period
		// is allowed.
		case R.id.time_layout2: 
				if (mShopTime2.getText().toString() != null && !mShopTime2.getText().toString().equals("")) {
					mStartHour2 = mShopTime2.getText().toString().split("--")[0]
							.split(":")[0];
					mStartMinute2 = mShopTime2.getText().toString().split("--")[0]
							.split(":")[1];
					mEndHour2 = mShopTime2.getText().toString().split("--")[1]
							.split(":")[0];
					mEndMinute2 = mShopTime2.getText().toString().split("--")[1]
							.split(":")[1];
					
				} else {	
					mStartHour2 = "0";
					mStartMinute2 = "0";
					mEndHour2 = "0";
					mEndMinute2 = "0";
				}
				isTime1 = false;
				GetTimeDialog(v.findViewById(R.id.time_layout2));
			break;
		case R.id.dispatch_layout:
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", "配送费");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mDispatch
					.getText().toString().replace("元", ""));
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 0);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", SHOP_TYPE_DISPATCH);
			startActivityForResult(intent, 10001);
			break;
		case R.id.package_layout:
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", "打包费");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mPackage
					.getText().toString().replace("元", ""));
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 0);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", SHOP_TYPE_PACKAGE);
			startActivityForResult(intent, 10001);
			break;
		}

	}

	/**
	 * Handles the three image steps. 1001 is the camera, 1002 is a gallery pick, and 1003 is the
	 * crop result, which is uploaded as the logo. The first two write a downscaled JPEG into
	 * Settings.TEMP_PATH and pass that file to crop.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The camera was told to write to Constants.PICTURE_TMPURL in Settings.TEMP_PATH. The name
		// is kept in that static so this branch can rebuild the same path.
		if (1001 == requestCode && Activity.RESULT_OK == resultCode) {
			if (null != data && data.hasExtra("data")) {
				String uuid = data.getStringExtra("uuid");
				if (uuid != null) { // else the name the photo was asked under
					Constants.PICTURE_TMPURL = uuid + PHOTO_TEMP_FILE;
				}
				mFile = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
				Bitmap b = BitmapUtils.getBitmapFromFile(mFile, 480, 360);
				if (b == null) { // no file written: the camera's own picture
					b = data.getParcelableExtra("data");
				}
				saveBitmapToFile(b, mFile);
			} else {
				mFile = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
				if (mFile.exists()) {
					Bitmap b = BitmapUtils.getBitmapFromFile(mFile, 480, 360);
					saveBitmapToFile(b, mFile);
				}
			}
			if (mFile.exists()) {
				cropPhoto(mFile);
			}
		}

		// For a gallery pick, a file URI gives its path directly. A content URI is looked up
		// through its "_data" column. If no path is found, nothing happens.
		if (1002 == requestCode && Activity.RESULT_OK == resultCode) {
			String uuid = UUID.randomUUID().toString();
			Uri uri = data.getData();
			String path = null;
			if ("file".equals(uri.getScheme())) {
				path = uri.getPath();
			} else if ("content".equals(uri.getScheme())) {

				Cursor cursor = mMainActivity.getContentResolver().query(uri,
						null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0) {
						path = cursor.getString(cursor.getColumnIndex("_data"));
					}
					cursor.close();
				}
			}
			if (path != null && path.length() > 0) {
				Constants.PICTURE_TMPURL = uuid + PHOTO_TEMP_FILE;
				mFile = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
				// The picked image is copied to a fresh UUID name, so the crop and upload work on
				// a private copy instead of the original.
				if (FileUtils.copyFile(new File(path), mFile)) {
					Bitmap b = BitmapUtils.getBitmapFromFile(mFile, 480, 360);
					saveBitmapToFile(b, mFile);
					cropPhoto(mFile);
				}
			}
		}

		// The crop returns the 160 by 160 bitmap in the "data" extra. It is saved under a new UUID
		// name, and that file is sent as the logo.
		if (1003 == requestCode && Activity.RESULT_OK == resultCode) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = data.getParcelableExtra("data");
				String uuid = UUID.randomUUID().toString();
				mFile = new File(Settings.TEMP_PATH, uuid + PHOTO_TEMP_FILE);
				saveBitmapToFile(photo, mFile);
				mUpdateType = SHOP_TYPE_LOGO;
				mUpdateStoreInfoTask = new UpdateStoreInfoTask();
				mUpdateStoreInfoTask.execute();

			}
		}

	}

	/**
	 * True while the first-period dialog is active. It starts true, so the first period cannot be
	 * edited until the second period's dialog has been opened once.
	 */
	private boolean isTime1=true; 
	/**
	 * Shows two 24-hour pickers for the period chosen by isTime1. Picker changes write into the
	 * matching string fields, and submit sends all four times together.
	 */
	private void GetTimeDialog(View view) {
		// The clicked row is disabled until the dialog is dismissed, so a second tap cannot stack
		// another dialog.
		view.setClickable(false);
		mDialog = new Dialog(mMainActivity, R.style.my_dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.select_time_dialog);
		android.view.WindowManager.LayoutParams lp = mDialog.getWindow()
				.getAttributes();
		lp.width = Settings.DISPLAY_WIDTH; // 设置宽度
		lp.height = Settings.DISPLAY_HEIGHT - Settings.STATUS_BAR_HEIGHT;
		mDialog.getWindow().setAttributes(lp);

		mDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				view.setClickable(true);
			}
		});
		mDialog.show();
		TimePicker start = (TimePicker) mDialog.findViewById(R.id.start_picker);
		TimePicker end = (TimePicker) mDialog.findViewById(R.id.end_picker);
		TextView submit = (TextView) mDialog.findViewById(R.id.submit_tv);

		start.setIs24HourView(true);
		end.setIs24HourView(true);

	    // Blocking focus on the pickers' children stops their number fields from taking focus, so
	    // the values change only through the picker controls.
	    start.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
	    end.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		// The current values are applied before the listeners are attached, so loading them does
		// not rewrite the string fields. "8" stays "8" until the user moves the picker.
		if(isTime1){
			start.setCurrentHour(Integer.parseInt(mStartHour));
			start.setCurrentMinute(Integer.parseInt(mStartMinute));
			end.setCurrentHour(Integer.parseInt(mEndHour));
			end
			.setCurrentMinute(Integer.parseInt(mEndMinute));
	
			start.setOnTimeChangedListener(new OnTimeChangedListener() {
	
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					// Pads one-digit values to two digits. For example, 7 becomes "07" and 15
					// stays "15".
					if (hourOfDay < 10 && ((hourOfDay + "").length() < 2)) {
						mStartHour = "0" + hourOfDay;
					} else {
						mStartHour = hourOfDay + "";
					}
					if (minute < 10 && ((minute + "").length() < 2)) {
						mStartMinute = "0" + minute;
					} else {
						mStartMinute = minute + "";
					}
				}
			});
			end.setOnTimeChangedListener(new OnTimeChangedListener() {
	
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					if (hourOfDay < 10 && ((hourOfDay + "").length() < 2)) {
						mEndHour = "0" + hourOfDay;
					} else {
						mEndHour = hourOfDay + "";
					}
					if (minute < 10 && ((minute + "").length() < 2)) {
						mEndMinute = "0" + minute;
					} else {
						mEndMinute = minute + "";
					}
				}
			});
		}else{
			start.setCurrentHour(Integer.parseInt(mStartHour2));
			start.setCurrentMinute(Integer.parseInt(mStartMinute2));
			end.setCurrentHour(Integer.parseInt(mEndHour2));
			end
			.setCurrentMinute(Integer.parseInt(mEndMinute2));
	
			start.setOnTimeChangedListener(new OnTimeChangedListener() {
	
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					if (hourOfDay < 10 && ((hourOfDay + "").length() < 2)) {
						mStartHour2 = "0" + hourOfDay;
					} else {
						mStartHour2 = hourOfDay + "";
					}
					if (minute < 10 && ((minute + "").length() < 2)) {
						mStartMinute2 = "0" + minute;
					} else {
						mStartMinute2 = minute + "";
					}
				}
			});
			end.setOnTimeChangedListener(new OnTimeChangedListener() {
	
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					if (hourOfDay < 10 && ((hourOfDay + "").length() < 2)) {
						mEndHour2 = "0" + hourOfDay;
					} else {
						mEndHour2 = hourOfDay + "";
					}
					if (minute < 10 && ((minute + "").length() < 2)) {
						mEndMinute2 = "0" + minute;
					} else {
						mEndMinute2 = minute + "";
					}
				}
			});
		}
		// Submitting checks the hours in order: the first start ≤ the first end ≤ the second start
		// ≤ the second end. Only the hour fields are compared. For example, 8, 12, 14, 22 passes,
		// while 8, 12, 11, 22 shows the toast.
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Integer.parseInt(mStartHour) <= Integer.parseInt(mEndHour) && Integer.parseInt(mEndHour) <= Integer.parseInt(mStartHour2) && Integer.parseInt(mStartHour2) <=  Integer.parseInt(mEndHour2)){
					mUpdateType = SHOP_TYPE_TIME;
					mUpdateStoreInfoTask = new UpdateStoreInfoTask();
					mUpdateStoreInfoTask.execute();
				}else{
					Toast.makeText(mMainActivity, "请按顺序选择正确的时间！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}	

	/**
	 * Refills the screen every time the fragment resumes, including after returning from the
	 * editor or picture activities.
	 */
	@Override
	public void onResume() {
		GetShopInfo();
		super.onResume();
	}

	/**
	 * Shows the three-choice photo dialog for the logo: camera, album or cancel. The clicked row
	 * stays disabled until the dialog closes.
	 */
	public void getDialog(View view) {
		view.setClickable(false);
		mDialog = new Dialog(mMainActivity, R.style.my_dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.photo_dialog);
		mDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				view.setClickable(true);
			}
		});
		android.view.WindowManager.LayoutParams lp = mDialog.getWindow()
				.getAttributes();
		lp.width = Settings.DISPLAY_WIDTH; // 设置宽度
		lp.height = Settings.DISPLAY_HEIGHT - Settings.STATUS_BAR_HEIGHT;
		FrameLayout photograph = (FrameLayout) mDialog
				.findViewById(R.id.photograph);
		FrameLayout album = (FrameLayout) mDialog.findViewById(R.id.album);
		FrameLayout celan = (FrameLayout) mDialog.findViewById(R.id.celan);
		// Creates a new temp name before launching the camera. The name is stored in
		// Constants.PICTURE_TMPURL because the result branch for 1001 rebuilds the path from it.
		photograph.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				view.setClickable(true);
				mDialog.dismiss();
				mDialog = null;
				String uuid = UUID.randomUUID().toString();
				Constants.PICTURE_TMPURL = uuid + PHOTO_TEMP_FILE;
				File tempFile = new File(Settings.TEMP_PATH,
						Constants.PICTURE_TMPURL);
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempFile));
				startActivityForResult(intent, 1001);
			}
		});

		// Opens the system image picker. The result arrives under request code 1002.
		album.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				view.setClickable(true);
				mDialog.dismiss();
				mDialog = null;
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1002);

			}
		});

		celan.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				view.setClickable(true);
				mDialog.dismiss();
				mDialog = null;

			}
		});

		mDialog.show();
	}

	/**
	 * Both crop variants ask for a 1:1 crop scaled to 160 by 160 with return-data set. The result
	 * comes back under 1003 as a bitmap extra. This variant passes the source as a bitmap extra,
	 * and the next one passes a file URI.
	 */
	public void cropPhoto(Bitmap data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("data", data);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1003);
	}

	public void cropPhoto(File file) {
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1003);
	}

	// writes the JPEG to a ".tmp" file first, then renames it onto the target
	public boolean saveBitmapToFile(Bitmap bitmap, File picFile) {
		// The temp file is named after picFile with ".tmp" added and is placed in
		// Settings.TEMP_PATH. Every caller here passes a file in that same folder, so renameTo
		// only renames within one directory.
		BufferedOutputStream os = null;
		try {
			File tempPicFile = new File(Settings.TEMP_PATH, FileUtils.getFileNameByPath(picFile.getPath()) + ".tmp");
			// Both the old temp file and the target are deleted first, so the final rename does
			// not run into an existing file. If a later step fails, the target is left absent.
			tempPicFile.delete();
			picFile.delete();
			tempPicFile.getParentFile().mkdirs();
			tempPicFile.createNewFile();

			os = new BufferedOutputStream(new FileOutputStream(tempPicFile));
			// The image is written as a JPEG at quality 80. The stream is closed and set to null
			// before the rename so the finally block does not close it twice.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
			os.flush();
			os.close();
			os = null;
			// The result is the rename's result. An IOException returns false after the finally
			// block runs.
			return tempPicFile.renameTo(picFile);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	/**
	 * Sends one UpdateStoreInfo request per instance. Each user action creates and executes a new
	 * task, and all input is read from the fragment's fields.
	 */
	private class UpdateStoreInfoTask extends
			AsyncTask<UpdateStoreInfoParam, Void, UpdateStoreInfoResult> {
		ProgressDialog progressDialog;
		JSONAccessor accessor;

		/**
		 * The progress dialog is cancelled with back and not by an outside touch. Cancelling stops
		 * the running task through Stop.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mMainActivity);
			progressDialog.setMessage(getString(R.string.handling));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (mUpdateStoreInfoTask != null) {
								mUpdateStoreInfoTask.Stop();
							}
						}
					});
			progressDialog.show();
		}

		/**
		 * Builds the request from the shared fields. It always sets the action, store id, invoice
		 * and repertory flags, pending deletion id and discount inputs, and then adds one field
		 * chosen by mUpdateType. With type 0 only the common fields are sent.
		 */
		@Override
		protected UpdateStoreInfoResult doInBackground(
				UpdateStoreInfoParam... params) {
			accessor = new JSONAccessor(mMainActivity, 3);
			UpdateStoreInfoParam param = new UpdateStoreInfoParam();
			accessor.enableJsonLog(true);
			param.setAction("UpdateStoreInfo");
			param.setStoreId(OrderApplication.mStoreInfo.getId());
			switch (mUpdateType) {
			case SHOP_TYPE_LOGO:
				param.setStoreLogo(mFile);
				break;
			case SHOP_TYPE_STATE:
				// Sends the opposite of what the label shows. While the open label is shown it
				// sends "2", otherwise "1", which GetShopInfo later displays as open.
				if (mShopState.getText().toString().equals("营业中")) {
					param.setOpenflg("2");
				} else {
					param.setOpenflg("1");
				}
				break;
			// Converts kilometres to metres. For example, "0.5" becomes 500.0, so "500.0" is sent.
			case SHOP_TYPE_SENDDISTANCE:
				param.setSendDistance(Double.parseDouble(mDistance) * 1000
						+ "");
				break;
			// Sends both periods in "hour:minute" form, such as "08:30". Values never moved in the
			// picker keep their stored form.
			case SHOP_TYPE_TIME:
				param.setStartTime(mStartHour + ":" + mStartMinute);
				param.setEndTime(mEndHour + ":" + mEndMinute);
				param.setAfternoonStartTime(mStartHour2 + ":" +mStartMinute2);
				param.setAfternoonEndTime(mEndHour2 + ":" +mEndMinute2);
				break;
			}
			param.setInvoice(Piao + "");
			param.setRepertoryflg(ku + "");
			
			// The deletion id and the discount texts go with every request. They may be null or
			// empty when no deletion or new discount is pending.
			param.setDelStoreDiscount(mDelDiscountId);			
			param.setFullMoney(mMan.getText().toString());
			param.setReduceMoney(mReduce.getText().toString());
			return accessor.execute(
					"http://203.0.113.15/weixinOrder/StoreServlet", param, UpdateStoreInfoResult.class);
		}

		/**
		 * A null result means no reply, and a toast shows the network error. A code other than 1
		 * shows the server's message and keeps the type and deletion id, so the next task repeats
		 * them.
		 */
		@Override
		protected void onPostExecute(UpdateStoreInfoResult result) {
			progressDialog.dismiss();
			mUpdateStoreInfoTask = null;
			if (result != null) {
				// On success the shared store data and discount list are replaced with the reply.
				// The rows are rebuilt from the cleared layout, the inputs are emptied and the
				// screen is refilled. mUpdateType and mDelDiscountId are reset so later tasks do
				// not send them again.
				if (result.getCode() == 1) {
					mUpdateType = 0;
					mDelDiscountId = null;
					OrderApplication.mStoreInfo.delStoreInfo();
					OrderApplication.mStoreDiscounts = new ArrayList<StoreDiscounts>();
					mMJLayout.removeAllViews();
					OrderApplication.mStoreDiscounts = result.getStoreInfo().getStoreDiscounts();
					OrderApplication.mStoreInfo.saveStoreInfo(result
							.getStoreInfo());
					AddGroup(OrderApplication.mStoreDiscounts);
					mMan.setText("");
					mReduce.setText("");
					GetShopInfo();
					// Closes whichever time, distance or photo dialog started this update, but
					// only after a successful reply.
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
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
		 * Cancels through the mUpdateStoreInfoTask field and then clears it. After cancel(true),
		 * AsyncTask does not call onPostExecute.
		 */
		protected void Stop() {
			mUpdateStoreInfoTask.cancel(true);
			mUpdateStoreInfoTask = null;
		}

	}

	/**
	 * Shows seven fixed distance choices. Each choice sets mDistance in kilometres and starts an
	 * update right away, using the SHOP_TYPE_SENDDISTANCE type set by onClick. For example,
	 * choosing "0.3" sends 300.0 metres.
	 */
	private void GetDistanceDialog(View view) {
		view.setClickable(false);
		mDialog = new Dialog(mMainActivity, R.style.my_dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.distance_layout);

		android.view.WindowManager.LayoutParams lp = mDialog.getWindow()
				.getAttributes();
		lp.width = Settings.DISPLAY_WIDTH; // 设置宽度
		lp.height = Settings.DISPLAY_HEIGHT - Settings.STATUS_BAR_HEIGHT;
		lp.gravity = Gravity.CENTER;
		mDialog.getWindow().setAttributes(lp);

		mDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				view.setClickable(true);
			}
		});
		mDialog.show();
		TextView one = (TextView) mDialog.findViewById(R.id.one);
		TextView two = (TextView) mDialog.findViewById(R.id.two);
		TextView three = (TextView) mDialog.findViewById(R.id.three);
		TextView four = (TextView) mDialog.findViewById(R.id.four);
		TextView five = (TextView) mDialog.findViewById(R.id.five);
		TextView six = (TextView) mDialog.findViewById(R.id.six);
		TextView seven = (TextView) mDialog.findViewById(R.id.seven);
		OnClickListener myOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.one:
					mDistance = "0.1";
					break;
				case R.id.two:
					mDistance = "0.3";
					break;
				case R.id.three:
					mDistance = "0.5";
					break;
				case R.id.four:
					mDistance = "0.6";
					break;
				case R.id.five:
					mDistance = "0.8";
					break;
				case R.id.six:
					mDistance = "0.9";
					break;
				case R.id.seven:
					mDistance = "1";
					break;
				}
				// Every choice starts its own task. The dialog stays open until a successful reply
				// closes it.
				mUpdateStoreInfoTask = new UpdateStoreInfoTask();
				mUpdateStoreInfoTask.execute();
			}
		};
		one.setOnClickListener(myOnClickListener);
		two.setOnClickListener(myOnClickListener);
		three.setOnClickListener(myOnClickListener);
		four.setOnClickListener(myOnClickListener);
		five.setOnClickListener(myOnClickListener);
		six.setOnClickListener(myOnClickListener);
		seven.setOnClickListener(myOnClickListener);
	}

}
