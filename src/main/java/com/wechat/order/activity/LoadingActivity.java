/*
 * Startup screen that routes to login or home. It starts the push service first. If both a saved
 * login name and password are non-empty, LoginTask logs in with them in the background; otherwise
 * a plain thread waits 1.5 s and opens LoginActivity. After a successful login it saves the user
 * info, reports device push ids when stored, opens HomeActivity and caches the returned store info
 * and discounts.
 */
package com.wechat.order.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.igexin.sdk.PushManager;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.net.data.LoginParam;
import com.wechat.order.net.data.LoginResult;
import com.wechat.order.util.UpdateDeviceInfoTask;

public class LoadingActivity extends BaseActivity {

	/**
	 * Holds the running login task; onPostExecute clears it.
	 */
	private LoginTask mLoginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		PushManager.getInstance().initialize(this.getApplicationContext());

		if (OrderApplication.mUserInfo.getLoginName() != null
				&& OrderApplication.mUserInfo.getLoginName().length() > 0
				&& OrderApplication.mUserInfo.getPassword() != null
				&& OrderApplication.mUserInfo.getPassword().length() > 0) {
			mLoginTask = new LoginTask();
			mLoginTask.execute();
		} else {
			// Runs on a worker thread, which calls startActivity and finish itself after the
			// delay.
			new Thread(new LoadingTask()).start();
		}
	}

	private class LoadingTask implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(1500);
			} catch (Exception e) {
				// sleep被打断，立即停止等待，开始跳转
			}

			Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
			startActivity(intent);
			LoadingActivity.this.finish();
		}

	}

	private class LoginTask extends AsyncTask<LoginParam, Void, LoginResult> {
		JSONAccessor accessor;

		@Override
		protected LoginResult doInBackground(LoginParam... params) {
			accessor = new JSONAccessor(LoadingActivity.this, 1);
			accessor.enableJsonLog(false);
			LoginParam param = new LoginParam();
			param.setAction("Login");
			param.setLoginName(OrderApplication.mUserInfo.getLoginName());
			param.setPassword(OrderApplication.mUserInfo.getPassword());
			return accessor.execute("https://203.0.113.15/weixinOrder/UserServlet", param,
					LoginResult.class);
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			// 任务结束，因此删除全局tag中对任务的引用
			mLoginTask = null;

			if (result != null) {
				// Missing user info, or a code other than 1, counts as rejected credentials: the
				// stored info is deleted and the login screen shows the server's message.
				if (result.getUserInfo() == null
						|| result.getCode() != 1) {
					OrderApplication.mUserInfo.delUserInfo();
					Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
					startActivity(intent);
					LoadingActivity.this.finish();
					Toast.makeText(LoadingActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences settings = getSharedPreferences(
							"PrefsFile",
							LoadingActivity.MODE_PRIVATE);
					String push_uid = settings.getString("push_uid", "");
					String push_channelid = settings.getString("push_channelid", "");
					String push_clientid = settings.getString("push_clientid", "");

					// Saves the returned user info together with the password already stored
					// locally.
					OrderApplication.mUserInfo.saveUserInfo(result.getUserInfo(),
							OrderApplication.mUserInfo.getPassword());

					// Device info is sent only when both push uid and channel id exist; the client
					// id may still be empty.
					if (push_uid.length() > 0 && push_channelid.length() > 0) {
						new UpdateDeviceInfoTask(LoadingActivity.this,OrderApplication.mUserInfo.getUserId(), 
								push_uid, push_channelid, push_clientid)
						.execute();
					} 
					startActivity(new Intent(LoadingActivity.this,HomeActivity.class));
					LoadingActivity.this.finish();
				}

				// Store info is cached whenever the result has it, even after a rejected login.
				// Without it, a failed login deletes the user info a second time.
				if (result.getStoreInfo() != null) {
					OrderApplication.mStoreDiscounts = result.getStoreInfo()
							.getStoreDiscounts();
					OrderApplication.mStoreInfo.saveStoreInfo(result.getStoreInfo());
				} else if (result.getUserInfo() == null || result.getCode() != 1) {
					OrderApplication.mUserInfo.delUserInfo();
				}
			} else {
				// A null result is treated as a network error: the user goes to the login screen
				// with net_error.
				Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
				startActivity(intent);
				LoadingActivity.this.finish();
				Toast.makeText(LoadingActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
