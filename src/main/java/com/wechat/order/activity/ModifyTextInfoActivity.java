/*
 * Edits one text field of a goods item, a store or a user, as chosen by the intent extras that set
 * the style, id, title, starting text, word limit and field code. The Done button checks the input
 * against rules picked by the field code, then starts one of three background tasks that post a
 * request built with JSONAccessor. A store address is first sent to MKSearch.geocode, and
 * MySearchListener starts the store update once coordinates come back. Each task reads mEditText
 * and mModifyCode when it runs, so both must not change while a request is in flight. On success
 * the task saves the returned data (store and user info in OrderApplication) and finishes.
 */
package com.wechat.order.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.net.data.UpdateGoodsParam;
import com.wechat.order.net.data.UpdateGoodsResult;
import com.wechat.order.net.data.UpdateStoreInfoParam;
import com.wechat.order.net.data.UpdateStoreInfoResult;
import com.wechat.order.net.data.UpdateUserParam;
import com.wechat.order.net.data.UpdateUserResult;
import com.wechat.order.view.TitleBar;

public class ModifyTextInfoActivity extends BaseActivity {
	private TitleBar mTitleBar;
	private EditText mEditText;
	private TextView mWordLimitText;
	private ImageView mGetLocationBtn;
	private String mLon;  //经度
	private String mLat;  // 纬度
    
    /**
     * Goods field codes 11 to 16; UpdateGoodsTask uses the code to pick which single goods field
     * gets the edited text.
     */
    private final int MODIFY_CODE_NAME = 11;//商品名称
    private final int MODIFY_CODE_PRICE = 12;//商品价格
    private final int MODIFY_CODE_TASTE = 13;//商品口味
    private final int MODIFY_CODE_REPERTORY = 14;//商品库存
    private final int MODIFY_CODE_MATERIAL = 15;//商品主材
	private final int  MODIFY_CODE_INTRODUCE = 16;//商品介绍    
	
    
    /**
     * Store field codes used by the validation chain and by UpdateStoreInfoTask. PHONE1 to PHONE3
     * fill the second to fourth store phones from the phone field, not from the raw text.
     */
    private final int SHOP_TYPE_NAME=1002;
    private final int SHOP_TYPE_ADDRESS=1003;
    private final int SHOP_TYPE_PHONE=1004;
	private final int SHOP_TYPE_PHONE1 = 1015;
	private final int SHOP_TYPE_PHONE2 = 1016;
	private final int SHOP_TYPE_PHONE3 = 1017;

    /**
     * SENDDISTANCE input is multiplied by 1000 before sending; SENDMONEY, DISPATCH and PACKAGE
     * share the same whole-amount check.
     */
    private final int SHOP_TYPE_SENDDISTANCE=1007;
    private final int SHOP_TYPE_SENDMONEY=1008;
	private final int  SHOP_TYPE_DISPATCH=1012;
	private final int  SHOP_TYPE_PACKAGE=1013;    
    private final int SHOP_TYPE_DELIVERYTIME=1009;
    private final int SHOP_TYPE_NOTICE = 1018;
    private final int SHOP_TYPE_INFO = 1019;
	
    
    /**
     * User field codes read by UpdateUserTask; USER_INFO_USERPHONE also gets the phone number
     * check.
     */
    private final int USER_INFO_REALNAME = 2002;
	private final int  USER_INFO_USERPHONE = 2003;    
	
	
	/**
	 * 10002 routes to the goods update, 10001 and 10004 to 10006 to the store update, and any
	 * other value to the user update.
	 */
	private int mModifyStyle;//操作样式，添加，编辑，修改。。。
	/**
	 * Sent as the goods id, store id or user id, depending on which task runs.
	 */
	private int mModifyDataId;//各种id
	private String mTitleText;
	private String mModifyText;
	/**
	 * A value of 0 or less turns off prefill truncation, the counter and the length watcher.
	 */
	private int mWordLimit;
	private int mModifyCode;
	
	/**
	 * The running tasks are kept in fields so that the dialog cancel listeners can reach them;
	 * each task clears its own field when it ends.
	 */
	private UpdateStoreInfoTask mUpdateStoreInfoTask;
	private UpdateUserTask mUpdateUserTask;

	/**
	 * Created and initialised in onCreate, before the Done button can call geocode; its results
	 * arrive in MySearchListener.
	 */
	private  MKSearch mMKSearch = null;    // 搜索模块
	private final int  MAP_ADDRESS = 111;

	/**
	 * Set only on the 10004 to 10006 path: a blank field leaves it as an empty string, which lets
	 * an extra phone be cleared.
	 */
	private String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MKSearch has to be initialised with the application's map manager before any geocode
		// request.
		mMKSearch = new MKSearch();
		mMKSearch.init(OrderApplication.mBMapManager, new MySearchListener());
		setContentView(R.layout.modify_text_layout);
		mModifyStyle = getIntent().getIntExtra("INTENT_EXTRA_MODIFY_STYLE", 0);
		mModifyDataId = getIntent().getIntExtra("INTENT_EXTRA_MODIFY_ID", 0);
		mTitleText = getIntent().getStringExtra("INTENT_EXTRA_MODIFY_TITLE");
		mModifyText = getIntent().getStringExtra("INTENT_EXTRA_MODIFY_TEXT");
		mWordLimit = getIntent().getIntExtra("INTENT_EXTRA_MODIFY_LIMIT", 0);
		mModifyCode = getIntent().getIntExtra("INTENT_EXTRA_MODIFY_CODE", 0);
		// Coordinates come from the intent only for the address field; otherwise they stay null
		// until the map picker or geocode fills them.
		if (mModifyCode == SHOP_TYPE_ADDRESS) {
			mLon = getIntent().getStringExtra("longitude");
			mLat = getIntent().getStringExtra("latitude");
		}
		
		// initVews uses the views found here, so findViews must run first.
		findViews();
		initVews();
	}

	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mEditText = (EditText) findViewById(R.id.modify_text);
		mWordLimitText = (TextView) findViewById(R.id.word_limit_text);
		mGetLocationBtn=(ImageView)findViewById(R.id.modify_address_btn);
	}

	private void initVews() {
		mTitleBar.setTitle(mTitleText);
		mTitleBar.setLeftButton(R.drawable.title_back_icon, new OnSingleClickListener(){
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		mTitleBar.setRightDoneButton(new OnSingleClickListener(){

			@Override
			public void doOnClick(View v) {
				// Styles 10004 to 10006 skip the general checks: a blank field is accepted, and
				// unchanged text is not rejected. Non-blank text must match the phone pattern. For
				// example, "13800000000" (11 digits) and "010-12345678" pass, but "12345" fails.
				if (mModifyStyle == 10004 || mModifyStyle == 10005 || mModifyStyle == 10006) {
					if (mEditText.getText().toString().trim().length() == 0) {
						phone = "";
					} else {
						if (!mEditText.getText().toString().matches("(\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$")) {
							Toast.makeText(ModifyTextInfoActivity.this, "请输入正确的号码", Toast.LENGTH_SHORT).show();
							return;
						}
						phone = mEditText.getText().toString().trim();
					}
					mUpdateStoreInfoTask = new UpdateStoreInfoTask();
					mUpdateStoreInfoTask.execute();
				} else {
				// The checks run in order, and the first failure shows its toast and stops. The
				// blank check trims, but the unchanged check compares the raw text, so added
				// spaces count as a change.
				if(mEditText.getText().toString().trim().length()==0){
					Toast.makeText(ModifyTextInfoActivity.this, "请输入"+mTitleText, Toast.LENGTH_SHORT).show();
				}else if(mEditText.getText().toString().equals(mModifyText)){
					Toast.makeText(ModifyTextInfoActivity.this, mTitleText+"没有修改的内容", Toast.LENGTH_SHORT).show();
				}else if(mModifyCode==MODIFY_CODE_PRICE&& !mEditText.getText().toString().matches("^(?:\\d+\\.?)?\\d{0,2}$")){
					Toast.makeText(ModifyTextInfoActivity.this, "请输入正确的价格", Toast.LENGTH_SHORT).show();
				}else if(mModifyCode==MODIFY_CODE_REPERTORY&& !mEditText.getText().toString().matches("^[0-9]\\d*$")){
					Toast.makeText(ModifyTextInfoActivity.this, "请输入正确的数量", Toast.LENGTH_SHORT).show();				
				}else if((mModifyCode==SHOP_TYPE_PHONE||mModifyCode==SHOP_TYPE_PHONE1||mModifyCode==SHOP_TYPE_PHONE2||mModifyCode==SHOP_TYPE_PHONE3||mModifyCode==USER_INFO_USERPHONE)&& !mEditText.getText().toString().matches("(\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$")){
					Toast.makeText(ModifyTextInfoActivity.this, "请输入正确的号码", Toast.LENGTH_SHORT).show();				
				}else if(mModifyCode==SHOP_TYPE_SENDDISTANCE&& !mEditText.getText().toString().matches("^(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*))$")){
					Toast.makeText(ModifyTextInfoActivity.this, "请输入正确的距离", Toast.LENGTH_SHORT).show();				
				}else if((mModifyCode==SHOP_TYPE_SENDMONEY||mModifyCode==SHOP_TYPE_DISPATCH||mModifyCode==SHOP_TYPE_PACKAGE)&& !mEditText.getText().toString().matches("^(0|[1-9][0-9]*)$")){
					Toast.makeText(ModifyTextInfoActivity.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();				
				}else if(mModifyCode==SHOP_TYPE_DELIVERYTIME&& !mEditText.getText().toString().matches("^[0-9]*[1-9][0-9]*$")){
					Toast.makeText(ModifyTextInfoActivity.this, "请输入正确的时间", Toast.LENGTH_SHORT).show();				
				}else if(mModifyStyle == 10002){
					new UpdateGoodsTask().execute();
				}else if(mModifyStyle == 10001||mModifyStyle==10004||mModifyStyle==10005||mModifyStyle==10006){
					// The address path does not start the task here. The geocode callback sets
					// mLon and mLat and then starts UpdateStoreInfoTask, so a successful geocode
					// replaces coordinates taken from the map picker.
					if (mModifyCode == SHOP_TYPE_ADDRESS) {
						// 先把地址解析成经纬度，结果回调中再提交
						mMKSearch.geocode(mEditText.getText().toString(), null);
					} else {
						mUpdateStoreInfoTask = new UpdateStoreInfoTask();
						mUpdateStoreInfoTask.execute();
					}
				}else{
					mUpdateUserTask = new UpdateUserTask();
					mUpdateUserTask.execute();
				}
				}
			}
		});
		// The map button is shown only when the title text equals the store address title.
		// mTitleText must be non-null, because equals is called on it.
		if(mTitleText.equals("商铺地址")){
			mGetLocationBtn.setVisibility(View.VISIBLE);
		}
		mGetLocationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(ModifyTextInfoActivity.this, SelectMapActivity.class);
				// The picker is seeded with the current mLat and mLon, parsed as doubles, but only
				// when the launching intent carried both coordinates.
				if (getIntent().getStringExtra("latitude") != null && getIntent().getStringExtra("longitude") != null) {
					intent.putExtra("lat", Double.parseDouble(mLat));
					intent.putExtra("lon", Double.parseDouble(mLon));
				}
				startActivityForResult(intent,MAP_ADDRESS);

			}
		});

		// Prefill is cut to the limit. For example, a 14-character text with a limit of 10 shows
		// its first 10 characters, and the cursor is moved to the end.
		if (mModifyText != null && mModifyText.length() > 0) {
			if (mWordLimit > 0) {
				if (mModifyText.length() <= mWordLimit) {
					mEditText.setText(mModifyText);
				} else {
					mEditText.setText(mModifyText.substring(0, mWordLimit));
				}
			} else {
				mEditText.setText(mModifyText);
			}
			mEditText.setSelection(mEditText.getText().length());
		}
		// The counter shows the characters left: the limit minus the prefill length, 0 when the
		// prefill was cut, or the full limit when empty.
		if (mWordLimit > 0) {
			mWordLimitText.setVisibility(View.VISIBLE);
			if (mModifyText != null && mModifyText.length() > 0) {
				if (mModifyText.length() <= mWordLimit) {
					mWordLimitText.setText(getResources().getString(R.string.word_limit_text, (mWordLimit - mModifyText.length())));
				} else {
					mWordLimitText.setText(getResources().getString(R.string.word_limit_text, 0));
				}
			} else {
				mWordLimitText.setText(getResources().getString(R.string.word_limit_text, mWordLimit));
			}
			mEditText.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Keeps the text after the change so that afterTextChanged can test its
					// length.
					temp = s;
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// The counter is updated before trimming, so it can briefly show a negative
					// number.
					final int number = mWordLimit - s.length();
					mWordLimitText.setText(getResources().getString(R.string.word_limit_text, number));
					selectionStart = mEditText.getSelectionStart();
					selectionEnd = mEditText.getSelectionEnd();
					// When over the limit, the character before the cursor is removed. For
					// example, with a limit of 5, typing "f" after "abcde" puts the cursor at 6,
					// deletes range 5 to 6, and leaves "abcde".
					if (temp.length() > mWordLimit) {
						if (selectionStart > 0) {
							s.delete(selectionStart - 1, selectionEnd);
						} else { // set with the cursor at the start: the end goes
							s.delete(mWordLimit, s.length());
						}
						// Setting the text again runs this watcher on the trimmed content, and
						// then the cursor is put back at the end.
						mEditText.setText(s);
						mEditText.setSelection(mEditText.getText().length());
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the map picker that carries an address is used. It fills the
		// field and replaces both coordinates with the picker's strings.
		if (MAP_ADDRESS == requestCode && RESULT_OK == resultCode && null != data && data.hasExtra("address")) {
			mEditText.setText(data.getStringExtra("address"));
			mLon = data.getStringExtra("lon");
			mLat = data.getStringExtra("lat");
		}
	}

	/**
	 * Sends an UpdateGoods action with the goods id and the one field chosen by mModifyCode. A
	 * code outside 11 to 16 sends the id alone.
	 */
	private class UpdateGoodsTask extends AsyncTask<Void, Void, UpdateGoodsResult>{
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ModifyTextInfoActivity.this);
			progressDialog.setMessage(getString(R.string.handling));
			progressDialog.show();
		}
		
		@Override
		protected UpdateGoodsResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(ModifyTextInfoActivity.this, 1);
			UpdateGoodsParam updateGoodsParam = new UpdateGoodsParam();
			updateGoodsParam.setAction("UpdateGoods");
			updateGoodsParam.setGoodsId(mModifyDataId);
			switch (mModifyCode) {
			case MODIFY_CODE_NAME:
				updateGoodsParam.setGoodName(mEditText.getText().toString());
				break;
			case MODIFY_CODE_PRICE:
				updateGoodsParam.setGoodPrice(mEditText.getText().toString());
				break;
			case MODIFY_CODE_TASTE:
				updateGoodsParam.setTaste(mEditText.getText().toString());
				break;
			case MODIFY_CODE_REPERTORY:
				updateGoodsParam.setRepertory(mEditText.getText().toString());
				break;
			case MODIFY_CODE_MATERIAL:
				updateGoodsParam.setMaterial(mEditText.getText().toString());
				break;
			case MODIFY_CODE_INTRODUCE:
				updateGoodsParam.setGoodIntro(mEditText.getText().toString());
				break;
			}
			return accessor.execute("http://203.0.113.10/weixinOrder/StoreServlet", updateGoodsParam, UpdateGoodsResult.class);
		}
		
		@Override
		protected void onPostExecute(UpdateGoodsResult result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// On code 1 the updated goods item goes back to the caller under
			// INTENT_EXTRA_STOREGOODS before finishing. The server message is shown whether or not
			// the update succeeded, and a null result means a network error.
			if (result != null) {
				if (result.getCode() == 1) {
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putParcelable("INTENT_EXTRA_STOREGOODS", result.getStoreGoods());
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
				Toast.makeText(ModifyTextInfoActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ModifyTextInfoActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * Posts an UpdateStoreInfo request for the single store field chosen by mModifyCode. Its
	 * progress dialog can be cancelled with the back key, which stops the task through Stop.
	 */
	private class UpdateStoreInfoTask extends AsyncTask<UpdateStoreInfoParam, Void, UpdateStoreInfoResult> {
		JSONAccessor accessor;
		ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ModifyTextInfoActivity.this);
			progressDialog.setMessage(getString(R.string.handling));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if(mUpdateStoreInfoTask != null){
						mUpdateStoreInfoTask.Stop();
					}
				}
			});
			progressDialog.show();
		}
		
		@Override
		protected UpdateStoreInfoResult doInBackground(UpdateStoreInfoParam... params) {
			// A fresh parameter object is built from the current field text each time the task
			// runs.
			accessor = new JSONAccessor(ModifyTextInfoActivity.this, 3);
			UpdateStoreInfoParam storeInfoParam = new UpdateStoreInfoParam();
			storeInfoParam.setAction("UpdateStoreInfo");
			storeInfoParam.setStoreId(mModifyDataId + "");
			switch (mModifyCode) {
				case SHOP_TYPE_NAME:
					storeInfoParam.setStoreName(mEditText.getText().toString());
					break;
				// The address is sent with whatever coordinates are held at that moment, from
				// geocode, the map picker or the launching intent, and they may be null.
				case SHOP_TYPE_ADDRESS:
					storeInfoParam.setStoreAddress(mEditText.getText().toString());

					//保存当前商铺的对应地址的经纬度
					storeInfoParam.setLongitude(mLon);
					storeInfoParam.setLatitude(mLat);
					break;
				case SHOP_TYPE_PHONE:
					storeInfoParam.setStorePhone(mEditText.getText().toString());
					break;
				case SHOP_TYPE_SENDDISTANCE:
					// For example, an input of "1.5" becomes 1500.0, sent as the string "1500.0".
					storeInfoParam.setSendDistance(Double.parseDouble(mEditText.getText().toString()) * 1000 + "");
					break;
				case SHOP_TYPE_SENDMONEY:
					storeInfoParam.setSendPrice(mEditText.getText().toString());
					break;
				case SHOP_TYPE_DELIVERYTIME:
					storeInfoParam.setSendTime(mEditText.getText().toString());
					break;
				case SHOP_TYPE_DISPATCH:
					storeInfoParam.setSendmoney(mEditText.getText().toString());
					break;
				case SHOP_TYPE_PACKAGE:
					storeInfoParam.setPagmoney(mEditText.getText().toString());
					break;
				// The extra phones send the phone field, which is an empty string when the user
				// cleared the number.
				case SHOP_TYPE_PHONE1:
					storeInfoParam.setStorePhone2(phone);
					break;
				case SHOP_TYPE_PHONE2:
					storeInfoParam.setStorePhone3(phone);
					break;
				case SHOP_TYPE_PHONE3:
					storeInfoParam.setStorePhone4(phone);
					break;
				case SHOP_TYPE_NOTICE:
					storeInfoParam.setStoreNotice(mEditText.getText().toString());
					break;
				case SHOP_TYPE_INFO:
					storeInfoParam.setStoreIntro(mEditText.getText().toString());
					break;
			}
			accessor.enableJsonLog(true);
			return accessor.execute("http://203.0.113.10/weixinOrder/StoreServlet", storeInfoParam, UpdateStoreInfoResult.class);
		}
		
		@Override
		protected void onPostExecute(UpdateStoreInfoResult result) {
			progressDialog.dismiss();
			// The field is cleared so that a later cancel from the dialog listener finds no task
			// to stop.
			mUpdateStoreInfoTask = null;
			if (result != null) {
				if (result.getCode() == 1) {
					// On success the returned store info is saved in the shared
					// OrderApplication.mStoreInfo, and no result intent is set for the caller.
					OrderApplication.mStoreInfo.saveStoreInfo(result.getStoreInfo());
					finish();
				} else {
					Toast.makeText(ModifyTextInfoActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ModifyTextInfoActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * Cancelling an AsyncTask means onPostExecute does not run, so the field is cleared here
		 * instead.
		 */
		protected void Stop() {
			mUpdateStoreInfoTask.cancel(true);
			mUpdateStoreInfoTask = null;
		}
	}

	/**
	 * Posts an UpdateUser request with the user id and either the real name or the phone, and uses
	 * the same cancellable dialog pattern as the store task.
	 */
	private class UpdateUserTask extends AsyncTask<UpdateUserParam, Void, UpdateUserResult> {
		JSONAccessor accessor;
		ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ModifyTextInfoActivity.this);
			progressDialog.setMessage(getString(R.string.handling));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if(mUpdateUserTask != null){
						mUpdateUserTask.Stop();
					}
				}
			});
			progressDialog.show();
		}
		
		@Override
		protected UpdateUserResult doInBackground(UpdateUserParam... params) {
			accessor = new JSONAccessor(ModifyTextInfoActivity.this, 1);
			UpdateUserParam userInfoParam = new UpdateUserParam();
			userInfoParam.setAction("UpdateUser");
			userInfoParam.setUserId(mModifyDataId + "");
			switch (mModifyCode) {
				case USER_INFO_REALNAME ://真实姓名
					userInfoParam.setRealName(mEditText.getText().toString());
					break;
				case USER_INFO_USERPHONE:
					Log.e("num", mEditText.getText().toString());
					userInfoParam.setPhone(mEditText.getText().toString());
					break;
			}
			accessor.enableJsonLog(true);
			return accessor.execute("https://203.0.113.10/weixinOrder/UserServlet", userInfoParam, UpdateUserResult.class);
		}
		
		@Override
		protected void onPostExecute(UpdateUserResult result) {
			progressDialog.dismiss();
			mUpdateUserTask = null;
			if (result != null) {
				if (result.getCode() == 1) {
					// Only the user info is replaced; the stored password is passed back
					// unchanged.
					OrderApplication.mUserInfo.saveUserInfo(result.getUserInfo(), OrderApplication.mUserInfo.getPassword());
					finish();
				} else {
					Toast.makeText(ModifyTextInfoActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ModifyTextInfoActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * As with the store task, after cancelling, onPostExecute is skipped, so the reference is
		 * cleared here.
		 */
		protected void Stop() {
			mUpdateUserTask.cancel(true);
			mUpdateUserTask = null;
		}
	}
	
	/**
	 * Only the address-geocode callback does anything; the route, POI, bus, suggestion and share
	 * callbacks are left empty.
	 */
	private class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// Error 0 means success. Any other value shows the error number and sends no update.
			if (error == 0) {
				if (res.type == MKAddrInfo.MK_GEOCODE) {
					//地理编码：地址－＞坐标
					mLon = "" + ((double)res.geoPt.getLongitudeE6())/1000000.0;
					mLat = "" + ((double)res.geoPt.getLatitudeE6())/1000000.0;
				}

				//更新
				mUpdateStoreInfoTask = new UpdateStoreInfoTask();
				mUpdateStoreInfoTask.execute();
			} else {
				Toast.makeText(ModifyTextInfoActivity.this, String.format("错误号：%d", error), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
											int iError) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {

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
