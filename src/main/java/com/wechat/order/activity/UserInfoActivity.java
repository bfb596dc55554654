/*
 * Shows the logged-in user's and store's profile fields from the shared
 * `OrderApplication.mUserInfo` and `mStoreInfo`, and refreshes them each time the screen resumes.
 * Tapping a text row opens `ModifyTextInfoActivity`, with extras that describe the field to edit.
 * Tapping the ID card or license row records which image is being changed in `mUpdateType` and
 * asks `UpdatePhoto` for a dialog. Photo results arrive in `onActivityResult`, which places the
 * image under `Settings.TEMP_PATH`, names it by `Constants.PICTURE_TMPURL` and starts
 * `UpdateStoreInfoTask` to upload it and then show a downsampled copy.
 */
package com.wechat.order.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.FileUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.common.Constants;
import com.wechat.order.common.Settings;
import com.wechat.order.net.data.BaseResult;
import com.wechat.order.net.data.UpdateStoreInfoParam;
import com.wechat.order.util.CacheImageLoader;
import com.wechat.order.util.ImageLoader;
import com.wechat.order.util.UpdatePhoto;
import com.wechat.order.view.TitleBar;

import java.io.File;
import java.util.UUID;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Field codes. `USER_INFO_IDCARD` and `USER_SHOP_LICENSE` are stored in `mUpdateType` to pick
	 * which image is uploaded; the others are passed to the edit screen as
	 * `INTENT_EXTRA_MODIFY_CODE`.
	 */
	private final int USER_INFO_IDCARD = 2000;
	private final int USER_INFO_REALNAME = 2002;
	private final int USER_INFO_USERPHONE = 2003;
	private final int USER_SHOP_LICENSE = 3000;
	private final int USER_SHOP_NAME = 1002;
	private final int USER_SHOP_PHONE = 1004;
	private final int USER_SHOP_PHONE1 = 1015;
	private final int USER_SHOP_PHONE2 = 1016;
	private final int USER_SHOP_PHONE3 = 1017;
	private final int USER_SHOP_ADDRESS = 1003;

	/**
	 * Joined after a UUID string to name the temporary image file in `Settings.TEMP_PATH`, giving
	 * names of the form uuid followed by `Image.jpg`.
	 */
	private static final String PHOTO_TEMP_FILE = "Image.jpg";

	private TitleBar mTitleBar;

	private CacheImageLoader mImageLoader;

	/**
	 * The running upload task, or null when none is running. `onPostExecute` and `Stop` set it to
	 * null, and the progress dialog's cancel listener reads it.
	 */
	private UpdateStoreInfoTask mUpdateStoreInfoTask;

	private ImageView mIdCard;
	private TextView mLoginName;
	private TextView mRealName;
	private TextView mUserPhone;
	private ImageView mLicense;
	private TextView mShopName;
	private TextView mShopPhone;
	private TextView mShopPhone1;
	private TextView mShopPhone2;
	private TextView mShopPhone3;
	private TextView mShopAddress;

	/**
	 * Copies of the chosen image under `Settings.TEMP_PATH`. `onActivityResult` sets them just
	 * before starting the upload task, which reads them again to send and then display the image.
	 */
	private File mIdCardImage;
	private File mLicenseImage;

	/**
	 * Says which image a pending photo result belongs to. `onClick` sets it; `onActivityResult`,
	 * `doInBackground` and `onPostExecute` read it. In `onActivityResult`, any value other than
	 * `USER_INFO_IDCARD` is handled as the license.
	 */
	private int mUpdateType;

	private UpdatePhoto mUpdatePhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_info_layout);

		findViews();

		initViews();

		// Both helpers are created here, so they exist before `onResume` calls `GetUserInfo`,
		// which uses `mImageLoader`.
		mImageLoader = new CacheImageLoader(this);
		mUpdatePhoto = new UpdatePhoto(this);
	}

	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);

		mIdCard = (ImageView) findViewById(R.id.idcard_pic);//身份证
		mLoginName = (TextView) findViewById(R.id.login_name);//用户名
		mRealName = (TextView) findViewById(R.id.real_name);//真实姓名
		mUserPhone = (TextView) findViewById(R.id.user_phone);//用户手机
		mLicense = (ImageView) findViewById(R.id.license_pic);//营业执照
		mShopName = (TextView) findViewById(R.id.shop_name);//商铺名称
		mShopPhone = (TextView) findViewById(R.id.shop_phone);//商铺联系电话
		mShopPhone1 = (TextView) findViewById(R.id.shop_phone1);//商铺联系电话
		mShopPhone2 = (TextView) findViewById(R.id.shop_phone2);//商铺联系电话
		mShopPhone3 = (TextView) findViewById(R.id.shop_phone3);//商铺联系电话

		mShopAddress = (TextView) findViewById(R.id.shop_address);//商铺地址

	}

	private void initViews() {
		mTitleBar.setTitle("个人信息");
		mTitleBar.setLeftButton(R.drawable.title_back_icon,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						finish();
					}
				});

		// Every row sends its click to this activity's `onClick`, which dispatches on the view id.
		findViewById(R.id.idcard_layout).setOnClickListener(this);
		findViewById(R.id.login_name_layout).setOnClickListener(this);
		findViewById(R.id.real_name_layout).setOnClickListener(this);
		findViewById(R.id.user_phone_layout).setOnClickListener(this);
		findViewById(R.id.password_layout).setOnClickListener(this);
		findViewById(R.id.license_layout).setOnClickListener(this);
		findViewById(R.id.shop_name_layout).setOnClickListener(this);
		findViewById(R.id.shop_phone_layout).setOnClickListener(this);
		findViewById(R.id.shop_phone_layout1).setOnClickListener(this);
		findViewById(R.id.shop_phone_layout2).setOnClickListener(this);
		findViewById(R.id.shop_phone_layout3).setOnClickListener(this);
		findViewById(R.id.address_layout).setOnClickListener(this);
	}

	/**
	 * Copies shared user and store values into the views and skips any null, so a missing value
	 * leaves the text the view already has. Images load asynchronously through the cache loader,
	 * and a null bitmap in the callback leaves the previous picture in place.
	 */
	private void GetUserInfo() {
		// 身份证
		if (OrderApplication.mStoreInfo.getIdCardImage() != null) {
			mImageLoader.loadImage(
					OrderApplication.mStoreInfo.getIdCardImage(), mIdCard,
					new ImageLoader.OnLoadListener() {

						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							if (bitmap != null) {
								((ImageView) targetView).setImageBitmap(bitmap);
							}
						}
					});
		}
		if (OrderApplication.mUserInfo.getLoginName() != null) {
			mLoginName.setText(OrderApplication.mUserInfo.getLoginName());
		}
		if (OrderApplication.mUserInfo.getRealName() != null) {
			mRealName.setText(OrderApplication.mUserInfo.getRealName());
		}
		if (OrderApplication.mUserInfo.getPhone() != null) {
			mUserPhone.setText(OrderApplication.mUserInfo.getPhone());
		}
		if (OrderApplication.mStoreInfo.getLicenseImage() != null) {
			mImageLoader.loadImage(
					OrderApplication.mStoreInfo.getLicenseImage(), mLicense,
					new ImageLoader.OnLoadListener() {

						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							if (bitmap != null) {
								((ImageView) targetView).setImageBitmap(bitmap);
							}
						}
					});
		}
		
		if(OrderApplication.mStoreInfo.getStoreName() != null){
			mShopName.setText(OrderApplication.mStoreInfo.getStoreName());
		}
		
		if(OrderApplication.mStoreInfo.getStorePhone() != null){
			mShopPhone.setText(OrderApplication.mStoreInfo.getStorePhone());
		}

		// The extra phone fields are crossed: `storePhone4` fills `mShopPhone3`, `storePhone2`
		// fills `mShopPhone1` and `storePhone3` fills `mShopPhone2`, matching the row labels.
		if(OrderApplication.mStoreInfo.getStorePhone4() != null){
			mShopPhone3.setText(OrderApplication.mStoreInfo.getStorePhone4());//扫描枪电话
		}
		
		if(OrderApplication.mStoreInfo.getStorePhone2() != null){
			mShopPhone1.setText(OrderApplication.mStoreInfo.getStorePhone2());//送货司机电话
		}
		
		if(OrderApplication.mStoreInfo.getStorePhone3() != null){
			mShopPhone2.setText(OrderApplication.mStoreInfo.getStorePhone3());//补货司机电话
		}
		
		if(OrderApplication.mStoreInfo.getStoreAddress() != null){
			mShopAddress.setText(OrderApplication.mStoreInfo.getStoreAddress());
		}
	}

	@Override
	protected void onResume() {
		// Refreshing on every resume makes the views follow the shared user and store objects
		// whenever the screen returns to the foreground, including when an edit screen finishes.
		GetUserInfo();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Built for every click, but only the text-edit cases fill and start it.
		Intent intent = new Intent(UserInfoActivity.this,
				ModifyTextInfoActivity.class);
		switch (v.getId()) {
		case R.id.password_layout://修改密码
			startActivity(new Intent(this,
					ChangePasswordActivty.class));
			break;
		case R.id.idcard_layout://身份证
			// Set before the dialog opens, so the later photo result and the upload task know to
			// use the ID card file and view.
			mUpdateType = USER_INFO_IDCARD;
			mUpdatePhoto.getDialog(v);
			break;
		case R.id.license_layout://营业执照
			mUpdateType = USER_SHOP_LICENSE;
			mUpdatePhoto.getDialog(v);
			break;
		case R.id.real_name_layout://真实姓名
			// User fields use style 10003 and store name, phone and address use 10001, while the
			// three extra phones use 10004 to 10006. Each case also uses its style number as the
			// request code. The id goes through `Integer.parseInt`, so a non-numeric user id
			// throws `NumberFormatException` here.
			intent.putExtra("INTENT_EXTRA_MODIFY_STYLE", 10003);
			intent.putExtra("INTENT_EXTRA_MODIFY_ID", Integer.parseInt(OrderApplication.mUserInfo.getUserId()));
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", "真实姓名");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mRealName.getText().toString());
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 0);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", USER_INFO_REALNAME);
			startActivityForResult(intent, 10003);
			break;
		case R.id.user_phone_layout://手机号码
			intent.putExtra("INTENT_EXTRA_MODIFY_STYLE", 10003);
			intent.putExtra("INTENT_EXTRA_MODIFY_ID", Integer.parseInt(OrderApplication.mUserInfo.getUserId()));
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", "手机号码");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mUserPhone.getText().toString());
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 0);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", USER_INFO_USERPHONE);
			startActivityForResult(intent, 10003);
			break;
		case R.id.shop_name_layout://商铺名称
			intent.putExtra("INTENT_EXTRA_MODIFY_STYLE", 10001);
			// Store fields send the store id instead of the user id, parsed the same way.
			intent.putExtra("INTENT_EXTRA_MODIFY_ID", Integer.parseInt(OrderApplication.mStoreInfo.getId()));
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", "商铺名称");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mShopName.getText().toString());
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 0);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", USER_SHOP_NAME);
			startActivityForResult(intent, 10001);
			break;
		case R.id.shop_phone_layout://收银端电话
			intent.putExtra("INTENT_EXTRA_MODIFY_STYLE", 10001);
			intent.putExtra("INTENT_EXTRA_MODIFY_ID", Integer.parseInt(OrderApplication.mStoreInfo.getId()));
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", "商铺电话");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mShopPhone.getText()
					.toString());
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 0);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", USER_SHOP_PHONE);
			startActivityForResult(intent, 10001);
			break;
			case R.id.shop_phone_layout1://送货司机电话
			intent.putExtra("INTENT_EXTRA_MODIFY_STYLE", 10004);
			intent.putExtra("INTENT_EXTRA_MODIFY_ID", Integer.parseInt(OrderApplication.mStoreInfo.getId()));
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", "商铺电话");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mShopPhone1.getText()
					.toString());
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 0);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", USER_SHOP_PHONE1);
			startActivityForResult(intent, 10004);
			break;
			case R.id.shop_phone_layout2://补货司机电话
			intent.putExtra("INTENT_EXTRA_MODIFY_STYLE", 10005);
			intent.putExtra("INTENT_EXTRA_MODIFY_ID", Integer.parseInt(OrderApplication.mStoreInfo.getId()));
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", "商铺电话");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mShopPhone2.getText()
					.toString());
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 0);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", USER_SHOP_PHONE2);
			startActivityForResult(intent, 10005);
			break;
			case R.id.shop_phone_layout3://扫描枪电话
			intent.putExtra("INTENT_EXTRA_MODIFY_STYLE", 10006);
			intent.putExtra("INTENT_EXTRA_MODIFY_ID", Integer.parseInt(OrderApplication.mStoreInfo.getId()));
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", "商铺电话");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mShopPhone3.getText()
					.toString());
			intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 0);
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", USER_SHOP_PHONE3);
			startActivityForResult(intent, 10006);
			break;
		case R.id.address_layout://商铺地址
			intent.putExtra("INTENT_EXTRA_MODIFY_STYLE", 10001);
			intent.putExtra("INTENT_EXTRA_MODIFY_ID", Integer.parseInt(OrderApplication.mStoreInfo.getId()));
			intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", "商铺地址");
			intent.putExtra("INTENT_EXTRA_MODIFY_TEXT", mShopAddress.getText().toString());
			// Unlike the other text cases, this one adds no `INTENT_EXTRA_MODIFY_LIMIT` extra.
			intent.putExtra("INTENT_EXTRA_MODIFY_CODE", USER_SHOP_ADDRESS);
			startActivityForResult(intent, 10001);
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only on `RESULT_OK` for request codes 1001 (photo taken) and 1002 (album pick). Results
	 * for the text-edit request codes 10001 to 10006 match neither branch, so nothing is done here
	 * for them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照返回
		if (1001 == requestCode
				&& RESULT_OK == resultCode) {
			// With a "data" extra, the upload starts without checking that the file exists.
			// Without it, the upload starts only if a file named by the current
			// `Constants.PICTURE_TMPURL` already exists in `Settings.TEMP_PATH`.
			if (data != null && data.hasExtra("data")) {
				String uuid = data.getStringExtra("uuid");

				if (uuid != null) { // else the name the photo was asked under
					// `Constants.PICTURE_TMPURL` is static, so the name set here is the one the
					// file lookups below use.
					Constants.PICTURE_TMPURL = uuid + PHOTO_TEMP_FILE;
				}
				if(mUpdateType == USER_INFO_IDCARD){
					mIdCardImage = new File(Settings.TEMP_PATH,
							Constants.PICTURE_TMPURL);
					mUpdateStoreInfoTask = new UpdateStoreInfoTask();
					mUpdateStoreInfoTask.execute();

				} else {
					mLicenseImage = new File(Settings.TEMP_PATH,
							Constants.PICTURE_TMPURL);
					mUpdateStoreInfoTask = new UpdateStoreInfoTask();
					mUpdateStoreInfoTask.execute();
				}
			} else {
				if(mUpdateType == USER_INFO_IDCARD){
					mIdCardImage = new File(Settings.TEMP_PATH,
							Constants.PICTURE_TMPURL);
					if (mIdCardImage.exists()) {
						mUpdateStoreInfoTask = new UpdateStoreInfoTask();
						mUpdateStoreInfoTask.execute();
					}
				} else {
					mLicenseImage = new File(Settings.TEMP_PATH,
							Constants.PICTURE_TMPURL);
					if (mLicenseImage.exists()){
						mUpdateStoreInfoTask = new UpdateStoreInfoTask();
						mUpdateStoreInfoTask.execute();
					}
				}
			}
		}
		// 相册选择返回
		if (1002 == requestCode
				&& RESULT_OK == resultCode) {
			// A fresh UUID for each album pick gives every copied file its own name in
			// `Settings.TEMP_PATH`.
			String uuid = UUID.randomUUID().toString();
			Uri selectedImage = data.getData();
			String picturePath = null;
			// A file URI gives its path directly. A content URI is queried for the `_data` column,
			// and if that column is missing or the cursor is empty, `picturePath` stays null and
			// nothing is copied or uploaded.
			if ("file".equals(selectedImage.getScheme())) {
				picturePath = selectedImage.getPath();
			} else if ("content".equals(selectedImage.getScheme())) {
				Cursor cursor = getContentResolver().query(selectedImage,
						null, null, null, null);
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndex("_data");
					if (cursor.moveToFirst() && columnIndex >= 0) {
						picturePath = cursor.getString(columnIndex);
					}
					cursor.close();
				}
			}

			if (picturePath != null && picturePath.length() > 0) {
				Constants.PICTURE_TMPURL = uuid + PHOTO_TEMP_FILE;
				// The picked image is copied into the temp folder first, and the upload starts
				// only when `FileUtils.copyFile` reports success.
				if(mUpdateType == USER_INFO_IDCARD){
					mIdCardImage = new File(Settings.TEMP_PATH,
							Constants.PICTURE_TMPURL);
					if (FileUtils.copyFile(new File(picturePath), mIdCardImage)) {
						mUpdateStoreInfoTask = new UpdateStoreInfoTask();
						mUpdateStoreInfoTask.execute();
					}
				} else {
					mLicenseImage = new File(Settings.TEMP_PATH,
							Constants.PICTURE_TMPURL);
					if (FileUtils.copyFile(new File(picturePath), mLicenseImage)) {
						mUpdateStoreInfoTask = new UpdateStoreInfoTask();
						mUpdateStoreInfoTask.execute();
					}
				}
			}
		}

	}

	/**
	 * Uploads one image for the current store, with a modal progress dialog. The execute arguments
	 * are ignored: the request is built from `mUpdateType`, the two image fields and the shared
	 * store info.
	 */
	private class UpdateStoreInfoTask extends
			AsyncTask<UpdateStoreInfoParam, Void, BaseResult> {
		ProgressDialog progressDialog;
		JSONAccessor accessor;

		@Override
		protected void onPreExecute() {
			// The dialog can be dismissed with back but not by touching outside it. Cancelling
			// calls `Stop` on whatever task `mUpdateStoreInfoTask` holds at that moment.
			progressDialog = new ProgressDialog(UserInfoActivity.this);
			progressDialog.setMessage(getString(R.string.handling));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mUpdateStoreInfoTask != null) {
						mUpdateStoreInfoTask.Stop();
					}
				}
			});
			progressDialog.show();
		}

		@Override
		protected BaseResult doInBackground(UpdateStoreInfoParam... params) {
			accessor = new JSONAccessor(UserInfoActivity.this, 3);
			UpdateStoreInfoParam param = new UpdateStoreInfoParam();

			param.setAction("UpdateStoreInfo");
			// Only the image matching `mUpdateType` is attached. For any other value, the request
			// carries just the action and store id.
			param.setStoreId(OrderApplication.mStoreInfo.getId());
			switch (mUpdateType) {
			case USER_INFO_IDCARD:
				param.setIdCardImage(mIdCardImage);
				break;
			case USER_SHOP_LICENSE:
				param.setLicenseImage(mLicenseImage);
				break;
			default:
				break;
			}

			// The result comes back as a `BaseResult`. A null result is reported in
			// `onPostExecute` as a network error toast.
			return accessor.execute("https://203.0.113.15/weixinOrder/StoreServlet", param, BaseResult.class);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			// The field is set to null so that a later dialog cancel does not reach a task that
			// has finished.
			progressDialog.dismiss();
			mUpdateStoreInfoTask = null;

			if (result != null) {
				// A code of 1 counts as success and shows the new image. Any other code shows the
				// server's message in a toast.
				if (result.getCode() == 1) {
					BitmapFactory.Options options;
					Bitmap b;
					switch (mUpdateType) {
					case USER_INFO_IDCARD:
						options = new BitmapFactory.Options();
						// `BitmapFactory` rounds `inSampleSize` down to a power of two, so 5 acts
						// as 4. For example, a 2000x1500 photo decodes as 500x375.
						options.inSampleSize = 5;
						Uri u = Uri.parse(mIdCardImage.getAbsolutePath());
						// A plain absolute path parsed as a `Uri` converts back to the same
						// string, so `decodeFile` receives the file path.
						b = BitmapFactory.decodeFile(u + "", options);
						mIdCard.setImageBitmap(b);
						break;
					case USER_SHOP_LICENSE:
						options = new BitmapFactory.Options();
						options.inSampleSize = 5;
						u = Uri.parse(mLicenseImage.getAbsolutePath());
						b = BitmapFactory.decodeFile(u + "", options);
						mLicense.setImageBitmap(b);
						break;
					default:
						break;
					}
				} else {
					Toast.makeText(UserInfoActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(UserInfoActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Cancels the task through the outer field, with thread interruption allowed, then sets
		 * that field to null. After a cancel, `AsyncTask` skips `onPostExecute`, so this is where
		 * the reference is cleared.
		 */
		protected void Stop() {
			mUpdateStoreInfoTask.cancel(true);
			mUpdateStoreInfoTask = null;
		}

	}

}
