/*
 * Provides the login screen, prefilling the user name and password from the stored user info and
 * highlighting whichever input row has focus. The login button first validates that both fields
 * are non-blank, then starts a LoginTask that posts the credentials as a JSON request off the main
 * thread behind a cancellable progress dialog. On a successful reply the user info is saved, the
 * push device ids are reported if known, and the home screen replaces this one; other buttons open
 * registration or password recovery.
 */
package com.wechat.order.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.igexin.sdk.PushManager;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.net.data.LoginParam;
import com.wechat.order.net.data.LoginResult;
import com.wechat.order.util.UpdateDeviceInfoTask;

public class LoginActivity extends BaseActivity {

	private EditText mUserName, mPassWord;
	private LoginTask mLoginTask;
	private RelativeLayout mUserLayout, mPassWordLayout;
	private ImageView mUserIcon, mKeyIcon;
	private LinearLayout mRegistBtn, mLoginBtn;
	private TextView mFindPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// Push setup runs before the views are built, so it happens on every creation of this
		// screen, whether or not the login succeeds.
		PushManager.getInstance().initialize(this.getApplicationContext());

		findViews();
		initViews();
	}

	private void findViews() {
		mUserName = (EditText) findViewById(R.id.user_name_edit);
		// Prefills from the credentials saved by a previous successful login in onPostExecute, so
		// a returning user can log in with one tap.
		mUserName.setText(OrderApplication.mUserInfo.getLoginName());
		mPassWord = (EditText) findViewById(R.id.pass_word_edit);
		mPassWord.setText(OrderApplication.mUserInfo.getPassword());
		mUserLayout = (RelativeLayout) findViewById(R.id.user_layout);
		mPassWordLayout = (RelativeLayout) findViewById(R.id.password_layout);
		mUserIcon = (ImageView) findViewById(R.id.user_icon);
		mKeyIcon = (ImageView) findViewById(R.id.key_icon);
		mRegistBtn = (LinearLayout)findViewById(R.id.regist_layout);
		mLoginBtn = (LinearLayout)findViewById(R.id.login_layout);
		mFindPwd = (TextView)findViewById(R.id.find_password);
	}

	private void initViews(){
		// Gaining focus selects this row and its icon and deselects the password row, so only one
		// row is drawn as active at a time.
		mUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mUserLayout.setSelected(true);
					mUserIcon.setSelected(true);
					mPassWordLayout.setSelected(false);
					mKeyIcon.setSelected(false);
				} else {
					mUserLayout.setSelected(false);
					mUserIcon.setSelected(false);
				}

			}
		});
		
		mPassWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mUserLayout.setSelected(false);
					mUserIcon.setSelected(false);
					mPassWordLayout.setSelected(true);
					mKeyIcon.setSelected(true);
				} else {
					mPassWordLayout.setSelected(false);
					mKeyIcon.setSelected(false);
				}

			}
		});
		
		mRegistBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final SharedPreferences prefs = getSharedPreferences("historyInfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// Wipes every key in the historyInfo preferences; commit writes synchronously, so
				// the file is already empty when the registration screen starts.
				editor.clear();
				editor.commit();
				
				startActivity(new Intent(LoginActivity.this, RegistActivity.class));
			}
		});

		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each valid press creates a new task, because an AsyncTask instance can only be
				// executed once.
				if(LoginFlag()){
					mLoginTask = new LoginTask();
					mLoginTask.execute();
				}
			}
		});
		
		mFindPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, FindPwdActivity.class));
			}
		});
		
		
	}
	
	private Boolean LoginFlag() {
		Boolean valid = true;
		
 		// The user name is checked first, so when both fields are blank only the user-name toast
 		// appears; whitespace-only input counts as blank because of trim.
 		if (mUserName.getText().toString().trim().length() == 0) {
 			valid = false;
			Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
 		} else if (mPassWord.getText().toString().trim().length() == 0) {
 			valid = false;
 			Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
 		}
 		
		return valid;
	}

	
	/**
	 * Its execute arguments are ignored: doInBackground builds its own request from the two input
	 * fields.
	 */
	private class LoginTask extends AsyncTask<LoginParam, Void, LoginResult> {
		JSONAccessor accessor;
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(LoginActivity.this);
			progressDialog.setMessage("登录中…");
			// Tapping outside does not dismiss the dialog, but the back key does, and that cancel
			// stops the request through Stop.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(mLoginTask != null){
						mLoginTask.Stop();
					}
				}
			});
			progressDialog.show();
		}

		@Override
		protected LoginResult doInBackground(LoginParam... params) {
			accessor = new JSONAccessor(LoginActivity.this, 1);
			accessor.enableJsonLog(true);
			LoginParam param = new LoginParam();
			// The action name routes the request on the server endpoint; the password is sent
			// untrimmed, exactly as typed.
			param.setAction("Login");
			param.setLoginName(mUserName.getText().toString());
			param.setPassword(mPassWord.getText().toString());
			
			return accessor.execute(
					"https://203.0.113.15/weixinOrder/UserServlet" ,
					param, LoginResult.class);
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			progressDialog.dismiss();
			mLoginTask = null;
			// A null result is treated as a network failure.
			if (result != null) {
				// Success needs both a user object and code 1; a user object with any other code
				// still falls to the toast with the server's message.
				if(result.getUserInfo()!=null&&result.getCode()==1){
					
					final SharedPreferences prefs = getSharedPreferences("PrefsFile",MODE_PRIVATE);
					
					String mUid = prefs.getString("push_uid", "");
					String mChannelid = prefs.getString("push_channelid", "");
					String mClientid = prefs.getString("push_clientid", "");
					
					// Saves the typed password with the returned user info, which is what
					// findViews later prefills.
					OrderApplication.mUserInfo.saveUserInfo(result.getUserInfo(), mPassWord.getText().toString());
					
					final SharedPreferences userPrefs = getSharedPreferences("PrefsUserFile",MODE_MULTI_PROCESS);
					
					Log.e("userid", userPrefs.getString("PREF_KEY_USERID", ""));
					
					// The device is registered only when both the uid and channel id are
					// non-empty; the client id may still be empty.
					if(mUid.length() > 0 && mChannelid.length()>0){
						new UpdateDeviceInfoTask(LoginActivity.this,OrderApplication.mUserInfo.getUserId(),mUid ,mChannelid,mClientid).execute();
					}
					
					
					
					startActivity(new Intent(LoginActivity.this, HomeActivity.class));
					finish();
				}else{
					Toast.makeText(LoginActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
				// Store info and discounts are stored whenever the reply carries them, even if the
				// login itself was rejected.
				if(result.getStoreInfo()!=null){
					OrderApplication.mStoreDiscounts = result.getStoreInfo().getStoreDiscounts();
					OrderApplication.mStoreInfo.saveStoreInfo(result.getStoreInfo());
				}
			}else {
				Log.e("PUSH", "FAILED, FUCK!!!");
				Toast.makeText(LoginActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
			} 
			
		}
		
		/**
		 * Cancelling with interruption means AsyncTask skips onPostExecute, so no result is
		 * handled; the reference is cleared so a later press starts fresh.
		 */
		protected void Stop(){
			LoginActivity.this.mLoginTask.cancel(true);
			LoginActivity.this.mLoginTask = null;
		} 
	}

}
