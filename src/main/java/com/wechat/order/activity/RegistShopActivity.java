/*
 * Runs the shop-registration form: restores a draft from the "historyInfo" preferences on start,
 * writes it back when the user leaves by the title-bar back button or the Back key, and clears it
 * after a successful registration. Shop coordinates come from two sources. One is the map screen's
 * result. The other is a geocode search fired when the address field loses focus, which answers in
 * MySearchListener. Two photos, left and right, come through the UpdatePhoto dialog. mPhotoType
 * records which slot is being filled, and onActivityResult copies each picture into
 * Settings.TEMP_PATH. Submit runs RegistFlag, then RegistTask sends every field on a background
 * thread.
 */
package com.wechat.order.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.BitmapUtils;
import com.daoshun.lib.util.FileUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.common.Constants;
import com.wechat.order.common.Settings;
import com.wechat.order.net.data.LoginResult;
import com.wechat.order.net.data.RegistParam;
import com.wechat.order.util.UpdatePhoto;
import com.wechat.order.view.TitleBar;

import java.io.File;
import java.util.UUID;

public class RegistShopActivity extends BaseActivity
{
	private TitleBar mTitleBar;
	private EditText mRealName;
	private EditText mPhoneNum;
	private EditText mShopName;
	private EditText mShopPhoneNum;
	private EditText mShopPhoneNum1;
	private EditText mShopPhoneNum2;
	private EditText mShopPhoneNum3;
	private EditText mShopAddress;
	private ImageView mAutoAddress;
	private ImageView mAddLeft;
	private ImageView mAddRight;
	private FrameLayout mSubmit;
	/**
	 * Temp-dir file for the left photo; null until a photo is taken, picked or restored from the
	 * draft, and the draft stores the image entry only when this is set.
	 */
	private File	mLicenseImage;
	private File	mIdCardImage;
	/**
	 * Encoded as "absolutePath--directory--fileName" so GetHistoryInfo can split on "--" to redraw
	 * the preview and rebuild the File.
	 */
	private String  mLicenseImageStr;
	private String  mIdCardImageStr;
	private ProgressDialog progressDialog;
	private RegistTask	mRegistTask;

	//照片传输相关类
	private UpdatePhoto mUpdatePhoto;
    /**
     * "left" routes the next photo result to the left slot; any other value routes it to the right
     * slot.
     */
    private String mPhotoType;
    private static final String PHOTO_TEMP_FILE = "Image.jpg";

    //经纬度
    private String mLongitude = "";
    private String mLatitude = "";
    private String mCity;

    //历史数据
	private SharedPreferences historyInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) { // recreated while the camera or album was open
			mPhotoType = savedInstanceState.getString("photoType");
		}
		// The search must exist before initViews installs the focus listener that calls geocode on
		// it.
		mMKSearch = new MKSearch();
		mMKSearch.init(OrderApplication.mBMapManager, new MySearchListener());
		setContentView(R.layout.regist_shop_layout);
		findViews();
		initViews();
		// Runs after findViews and initViews because it writes into the views they looked up.
		GetHistoryInfo();
		mUpdatePhoto = new UpdatePhoto(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a result arriving after the activity is recreated is still put into the
		// right slot.
		outState.putString("photoType", mPhotoType);
	}

	private void findViews()
	{
		mTitleBar = (TitleBar)findViewById(R.id.title_bar);
		mRealName = (EditText)findViewById(R.id.real_name);
		mPhoneNum = (EditText)findViewById(R.id.phone_num);
		mShopName = (EditText)findViewById(R.id.shop_name);
		mShopPhoneNum = (EditText)findViewById(R.id.shop_phone_num);
		mShopPhoneNum1 = (EditText)findViewById(R.id.shop_phone_num1);
		mShopPhoneNum2 = (EditText)findViewById(R.id.shop_phone_num2);
		mShopPhoneNum3 = (EditText)findViewById(R.id.shop_phone_num3);
		mShopAddress = (EditText)findViewById(R.id.shop_address);
		mAutoAddress = (ImageView)findViewById(R.id.get_address_btn);
		mAddLeft = (ImageView)findViewById(R.id.add_left);
		mAddRight = (ImageView)findViewById(R.id.add_right);
		mSubmit = (FrameLayout)findViewById(R.id.submit_layout);
	}
	
	private void initViews()
	{
		mTitleBar.setTitle("填写店铺详细");
		mTitleBar.setLeftButton(R.drawable.title_back_icon, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v)
            {
		    	// Saves the whole form as a draft before closing. commit() writes synchronously,
		    	// so the data is on disk before finish().
		    	historyInfo = getSharedPreferences("historyInfo", MODE_PRIVATE);
		    	SharedPreferences.Editor editor = historyInfo.edit();
		    	editor.putString("RealName", mRealName.getText().toString());
		    	editor.putString("PhoneNum", mPhoneNum.getText().toString());
		    	editor.putString("ShopName", mShopName.getText().toString());
		    	editor.putString("ShopPhoneNum", mShopPhoneNum.getText().toString());
		    	editor.putString("ShopPhoneNum1", mShopPhoneNum1.getText().toString());
		    	editor.putString("ShopPhoneNum2", mShopPhoneNum2.getText().toString());
		    	editor.putString("ShopPhoneNum3", mShopPhoneNum3.getText().toString());
		    	editor.putString("ShopAddress", mShopAddress.getText().toString());
		    	// Image keys are written only when a File is held, so a draft image entry is never
		    	// replaced with an entry for an absent photo.
		    	if (mLicenseImage != null)
		    		editor.putString("LicenseImage", "" + mLicenseImageStr);
		    	if (mIdCardImage != null)
		    		editor.putString("IdCardImage", "" + mIdCardImageStr);
		    	if (mLongitude != null)
		    		editor.putString("Longitude", mLongitude);
		    	if (mLatitude != null)
		    		editor.putString("Latitude", mLatitude);
		    	if (mCity != null)
		    		editor.putString("City", mCity);
		    	editor.commit();
                finish();
            }
        });
		
		mAutoAddress.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The map screen's answer comes back in onActivityResult under MAP_ADDRESS,
				// carrying "address", "lon" and "lat" extras.
				Intent intent = new Intent(RegistShopActivity.this, SelectMapActivity.class);
				startActivityForResult(intent, MAP_ADDRESS);
			}
		});
		mShopAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Geocoding runs only when the field loses focus. Its asynchronous result in
				// onGetAddrResult overwrites the coordinates, so editing the address after picking
				// on the map replaces the map's coordinates.
				if(!arg1){
					mMKSearch.geocode(mShopAddress.getText().toString(), "中国");
				}
			}
		});
		mAddLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Must be set before the dialog opens, because onActivityResult reads it to choose
				// the slot.
				mPhotoType="left";
				mUpdatePhoto.getDialog(mAddLeft);
			}
		});
		mAddRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPhotoType="right";
				mUpdatePhoto.getDialog(mAddRight);
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The task starts only when every validation check passes.
				if(RegistFlag())
				{
					mRegistTask = new RegistTask();
					mRegistTask.execute();
				}
			}
		});
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so only one toast shows. For
	 * example, a filled name with phone "1380013800" (10 characters) fails the length check. The
	 * phone must be exactly 11 characters after trimming. Only the first shop phone is required,
	 * and the photos are not checked.
	 */
	private Boolean RegistFlag()
	{
		Boolean flag = true;
		
		if(mRealName.getText().toString().trim().length()==0)
		{
			Toast.makeText(this, "请输入店主姓名", Toast.LENGTH_SHORT).show();
			flag=false;
		}
		else if(mPhoneNum.getText().toString().trim().length()==0)
		{
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			flag=false;
		}
		else if(mPhoneNum.getText().toString().trim().length()!=11)
		{
			Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			flag=false;
		}
		else if(mShopName.getText().toString().trim().length()==0)
		{
			Toast.makeText(this, "请输入店铺名称", Toast.LENGTH_SHORT).show();
			flag=false;
		}
		else if(mShopPhoneNum.getText().toString().trim().length()==0)
		{
			Toast.makeText(this, "请输入接单电话", Toast.LENGTH_SHORT).show();
			flag=false;
		}
		else if(mShopAddress.getText().toString().trim().length()==0)
		{
			Toast.makeText(this, "请输入店铺地址", Toast.LENGTH_SHORT).show();
			flag=false;
		}
		else if (mLongitude.equals("") || mLatitude.equals("")) {
			Toast.makeText(this, "未获取店铺位置，请点击自动获取，获取您店铺位置。", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back saves the same draft as the title-bar button and returns true to consume the key;
		// other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
	    	historyInfo = getSharedPreferences("historyInfo", MODE_PRIVATE);
	    	SharedPreferences.Editor editor = historyInfo.edit();
	    	editor.putString("RealName", mRealName.getText().toString());
	    	editor.putString("PhoneNum", mPhoneNum.getText().toString());
	    	editor.putString("ShopName", mShopName.getText().toString());
	    	editor.putString("ShopPhoneNum", mShopPhoneNum.getText().toString());
	    	editor.putString("ShopPhoneNum1", mShopPhoneNum1.getText().toString());
	    	editor.putString("ShopPhoneNum2", mShopPhoneNum2.getText().toString());
	    	editor.putString("ShopPhoneNum3", mShopPhoneNum3.getText().toString());
	    	editor.putString("ShopAddress", mShopAddress.getText().toString());
	    	if (mLicenseImage != null)
	    		editor.putString("LicenseImage", "" + mLicenseImageStr);
	    	if (mIdCardImage != null)
	    		editor.putString("IdCardImage", "" + mIdCardImageStr);
	    	if (mLongitude != null)
	    		editor.putString("Longitude", mLongitude);
	    	if (mLatitude != null)
	    		editor.putString("Latitude", mLatitude);
	    	if (mCity != null)
	    		editor.putString("City", mCity);
	    	editor.commit();
			finish();
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The address and coordinates are taken only when the result carries an "address" extra;
		// "lon" and "lat" are stored as strings without parsing.
		if(MAP_ADDRESS == requestCode && RESULT_OK == resultCode)
		{
			if(data!=null && data.hasExtra("address"))
			{
				mShopAddress.setText(data.getStringExtra("address"));
				mLongitude = data.getStringExtra("lon");
				mLatitude = data.getStringExtra("lat");
			}
		}	
        // Request 1001 is the camera result.
        if (1001 == requestCode && RESULT_OK == resultCode) {
        	if (data != null && data.hasExtra("data")) {// 调用相机照相返回
            	String uuid = data.getStringExtra("uuid");
            	// without one, the name the photo was asked under
            	Constants.PICTURE_TMPURL = uuid != null ? uuid + PHOTO_TEMP_FILE : getImgUrl();
            	setImgUrl(Constants.PICTURE_TMPURL);
            	// The right slot receives the photo whenever the type is anything but "left".
            	if(!mPhotoType.equals("left")){
            		mIdCardImage = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
            		// Builds the "--"-joined string that the draft stores and GetHistoryInfo
            		// splits.
            		mIdCardImageStr = Uri.parse(mIdCardImage.getAbsolutePath()) + "--" + Settings.TEMP_PATH + "--" + Constants.PICTURE_TMPURL;
            		// Decodes the saved file with 480 and 360 as the size arguments; a null result
            		// falls back to the bitmap carried in the intent.
            		Bitmap b = BitmapUtils.getBitmapFromFile(mIdCardImage, 480, 360);
            		if (b == null) { // no file written: the camera's own picture
            			b = data.getParcelableExtra("data");
            		}
            		mAddRight.setImageBitmap(b);
            		// Writes the shown bitmap back into the temp file, so the file that is
            		// uploaded matches the preview.
            		mUpdatePhoto.saveBitmapToFile(b, mIdCardImage);
            	}else{
            		mLicenseImage = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
            		mLicenseImageStr = Uri.parse(mLicenseImage.getAbsolutePath()) + "--" + Settings.TEMP_PATH + "--" + Constants.PICTURE_TMPURL;
            		Bitmap b = BitmapUtils.getBitmapFromFile(mLicenseImage, 480, 360);
            		if (b == null) { // no file written: the camera's own picture
            			b = data.getParcelableExtra("data");
            		}
            		mAddLeft.setImageBitmap(b);
            		mUpdatePhoto.saveBitmapToFile(b, mLicenseImage);
            	}
            	
            }
        	else
        	{ //无返回数据时，读取之前保存的照片路径
        		// The file name recorded earlier by setImgUrl is reused. The path string is set
        		// even when the file is absent, but the preview is updated only if the file
        		// exists.
        		Constants.PICTURE_TMPURL = getImgUrl();
        		if(!mPhotoType.equals("left")){
        			mIdCardImage = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
        			mIdCardImageStr = Uri.parse(mIdCardImage.getAbsolutePath()) + "--" + Settings.TEMP_PATH + "--" + Constants.PICTURE_TMPURL;
        			if (mIdCardImage.exists())
        			{
        				Bitmap b = BitmapUtils.getBitmapFromFile(mIdCardImage,
        						480, 360);
        				mAddRight.setImageBitmap(b);
        				mUpdatePhoto.saveBitmapToFile(b,mIdCardImage);
        			}
        		}else{
        			mLicenseImage = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
        			mLicenseImageStr = Uri.parse(mLicenseImage.getAbsolutePath()) + "--" + Settings.TEMP_PATH + "--" + Constants.PICTURE_TMPURL;
        			if (mLicenseImage.exists())
        			{
        				Bitmap b = BitmapUtils.getBitmapFromFile(mLicenseImage,
        						480, 360);
        				mAddLeft.setImageBitmap(b);
        				mUpdatePhoto.saveBitmapToFile(b,mLicenseImage);
        			}
        		}
        	}
        }	
		if (1002 == requestCode && RESULT_OK == resultCode)
		{
			// A fresh UUID per album pick gives each copy its own file name in the temp directory.
			String uuid = UUID.randomUUID().toString();
			String path=null;//已选择文件路径
            Uri uri = data.getData();
            // A file URI gives the path directly. A content URI is looked up through its "_data"
            // column. Any other scheme, or a missing column, leaves path null and the pick is
            // ignored.
            if("file".equals(uri.getScheme())){
                path = uri.getPath();
            }else if("content".equals(uri.getScheme())){
                Cursor cursor = this.getContentResolver().query(uri,null,null,null,null);
                if(cursor != null){
                    if(cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0){
                        path = cursor.getString(cursor.getColumnIndex("_data"));
                    }
                    cursor.close();
                }
            }
            if(path!=null && path.length()>0){
            	// Recorded so that a later camera result without data can find its file name.
            	Constants.PICTURE_TMPURL = uuid + PHOTO_TEMP_FILE;
            	setImgUrl(Constants.PICTURE_TMPURL);
            	if(!mPhotoType.equals("left")){
            		mIdCardImage = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
            		mIdCardImageStr = Uri.parse(mIdCardImage.getAbsolutePath()) + "--" + Settings.TEMP_PATH + "--" + Constants.PICTURE_TMPURL;
            		// The picked image is copied into the temp directory so the original is never
            		// rewritten. The preview and re-save happen only if the copy succeeds.
            		if (FileUtils.copyFile(new File(path), mIdCardImage))
            		{
            			Bitmap b = BitmapUtils.getBitmapFromFile(mIdCardImage, 480, 360);
            			mAddRight.setImageBitmap(b);
            			mUpdatePhoto.saveBitmapToFile(b,mIdCardImage);
            		}
            	}else{
            		mLicenseImage = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
            		mLicenseImageStr = Uri.parse(mLicenseImage.getAbsolutePath()) + "--" + Settings.TEMP_PATH + "--" + Constants.PICTURE_TMPURL;
            		if (FileUtils.copyFile(new File(path), mLicenseImage))
            		{
            			Bitmap b = BitmapUtils.getBitmapFromFile(mLicenseImage, 480, 360);
            			mAddLeft.setImageBitmap(b);
            			mUpdatePhoto.saveBitmapToFile(b,mLicenseImage);
            		}
            	}
            }
		}
	}

	/**
	 * Restores the draft. Each image string is split on "--". For example,
	 * "/d/tmp/aImage.jpg--/d/tmp--aImage.jpg" gives [0] for decoding the preview and
	 * File("/d/tmp", "aImage.jpg") for upload.
	 */
	private void GetHistoryInfo() {
		historyInfo = getSharedPreferences("historyInfo", MODE_PRIVATE);
		mRealName.setText(historyInfo.getString("RealName", ""));
		mPhoneNum.setText(historyInfo.getString("PhoneNum", ""));
		mShopName.setText(historyInfo.getString("ShopName", ""));
		mShopPhoneNum.setText(historyInfo.getString("ShopPhoneNum", ""));
		mShopPhoneNum1.setText(historyInfo.getString("ShopPhoneNum1", ""));
		mShopPhoneNum2.setText(historyInfo.getString("ShopPhoneNum2", ""));
		mShopPhoneNum3.setText(historyInfo.getString("ShopPhoneNum3", ""));
		mShopAddress.setText(historyInfo.getString("ShopAddress", ""));
		if (historyInfo.getString("LicenseImage", "") != null && !historyInfo.getString("LicenseImage", "").equals("")) {
			Bitmap b = BitmapFactory.decodeFile(historyInfo.getString("LicenseImage", "").split("--")[0]);
			mAddLeft.setImageBitmap(b);
			mLicenseImage = new File(historyInfo.getString("LicenseImage", "").split("--")[1], historyInfo.getString("LicenseImage", "").split("--")[2]);
			mLicenseImageStr = historyInfo.getString("LicenseImage", "");
		}
		if (historyInfo.getString("IdCardImage", "") != null && !historyInfo.getString("IdCardImage", "").equals("")) {
			Bitmap b = BitmapFactory.decodeFile(historyInfo.getString("IdCardImage", "").split("--")[0]);
			mAddRight.setImageBitmap(b);
			mIdCardImage = new File(historyInfo.getString("IdCardImage", "").split("--")[1], historyInfo.getString("IdCardImage", "").split("--")[2]);
			mIdCardImageStr = historyInfo.getString("IdCardImage", "");
		}
		// Coordinates are replaced only by non-empty stored values, so an empty draft keeps the
		// initial "".
		if (historyInfo.getString("Longitude", "") != null && !historyInfo.getString("Longitude", "").equals("")) {
			mLongitude = historyInfo.getString("Longitude", "");
		}
		if (historyInfo.getString("Latitude", "") != null && !historyInfo.getString("Latitude", "").equals("")) {
			mLatitude = historyInfo.getString("Latitude", "");
		}
		if (historyInfo.getString("City", "") != null && !historyInfo.getString("City", "").equals("")) {
			mCity = historyInfo.getString("City", "");
		}
	    
	}
	
	/**
	 * Returns "" when no name has been recorded yet.
	 */
	private String getImgUrl() {
		return getSharedPreferences("img", MODE_PRIVATE).getString("imgurl", "");
	}

	private void setImgUrl(String url) {
		SharedPreferences share = getSharedPreferences("img", MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("imgurl", url);
		editor.commit();
	}
	/**
	 * Request code for the map screen, kept apart from the photo codes 1001 and 1002.
	 */
	private final int MAP_ADDRESS = 111;
	private MKSearch mMKSearch = null;
	/**
	 * Ignores its varargs and builds the request from the current form fields on the background
	 * thread.
	 */
	private class RegistTask extends AsyncTask<RegistParam, Void, LoginResult>
	{
		JSONAccessor accessor;
		
		@Override
		protected void onPreExecute()
		{
			// The dialog can be dismissed with Back but not by touching outside it; cancelling
			// stops the task.
			progressDialog = new ProgressDialog(RegistShopActivity.this);
			progressDialog.setMessage("注册中…");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if(mRegistTask!=null)
						mRegistTask.Stop();
				}
			});
			progressDialog.show();
		}
		
		@Override
        protected LoginResult doInBackground(RegistParam... params) {
			accessor = new JSONAccessor(RegistShopActivity.this, 3);
			RegistParam param = new RegistParam();
			param.setAction("Register");
			// The login name and password come from the extras of the intent that opened this
			// screen.
			param.setLoginName(getIntent().getStringExtra("username"));
			param.setPassword(getIntent().getStringExtra("password"));
			param.setRealName(mRealName.getText().toString());
			param.setPhone(mPhoneNum.getText().toString());
			param.setStoreName(mShopName.getText().toString());
			param.setStorePhone(mShopPhoneNum.getText().toString());
			param.setStorePhone2(mShopPhoneNum1.getText().toString());
			param.setStorePhone3(mShopPhoneNum2.getText().toString());
			param.setStorePhone4(mShopPhoneNum3.getText().toString());
			param.setStoreAddress(mShopAddress.getText().toString());
			param.setLicenseImage(mLicenseImage);
			param.setIdCardImage(mIdCardImage);
			param.setLongitude(mLongitude);
			param.setLatitude(mLatitude);
			accessor.enableJsonLog(true);
			// Posts the parameters and parses the reply as LoginResult; a null result is reported
			// below as a network error.
			return accessor.execute("https://203.0.113.15/weixinOrder/UserServlet", param, LoginResult.class);
		}
		
		@Override
		protected void onPostExecute(LoginResult result)
		{
			progressDialog.dismiss();
			// Cleared so a later dialog cancel does not call Stop on a finished task.
			mRegistTask = null;
			if(result!=null)
			{
				// Code 1 means success. Both registration screens close, and the draft is cleared
				// so the next visit starts empty.
				if(result.getCode()==1)
				{
					Toast.makeText(RegistShopActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					RegistActivity.mRegistActivity.finish();
					RegistShopActivity.this.finish();
					SharedPreferences historyInfo = getSharedPreferences("historyInfo", MODE_PRIVATE);
			    	SharedPreferences.Editor editor = historyInfo.edit();
			    	editor.clear();
			    	editor.commit();
				}
				else
				{
					// Any other code shows the server's message and keeps the form as it is.
					Toast.makeText(RegistShopActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(RegistShopActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * cancel(true) may interrupt the running request, and a cancelled AsyncTask does not
		 * deliver onPostExecute.
		 */
		protected void Stop() {
			mRegistTask.cancel(true);
			mRegistTask=null;
			
		}
	}
	
	private class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A non-zero error shows the numeric code and leaves the existing coordinates
			// unchanged.
			if (error != 0) {
				Toast.makeText(RegistShopActivity.this, String.format("错误号：%d", error), Toast.LENGTH_SHORT).show();
				return;
			}
			// 0: 地址解析（地理编码）结果
			if(res.type == MKAddrInfo.MK_GEOCODE){
				// The E6 values are integers scaled by a million. For example, 31230416 / 1e6
				// becomes "31.230416", stored as text like the map result.
				mLongitude = "" + res.geoPt.getLongitudeE6() / 1e6 ;
				mLatitude = "" + res.geoPt.getLatitudeE6() / 1e6;
			}
		}

		/**
		 * The remaining callbacks are required by MKSearchListener and do nothing; only geocoding
		 * is used here.
		 */
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int error) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int error) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int error) {
			
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
			
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
				int error) {
			
		}

	}
}
