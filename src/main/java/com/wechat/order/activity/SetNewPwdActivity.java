/*
 * Sets a new password for the user whose id arrives in the "userid" extra. The done button hides
 * the keyboard and runs CheckPwd, and only on success does it start ModifyPwdTask. That task posts
 * a changePwd action with the user id and the trimmed password through JSONAccessor and parses a
 * BaseResult. A code of 1 shows success and finishes the screen; another code shows the server's
 * message, and a null result shows the network error string.
 */
package com.wechat.order.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.R;
import com.wechat.order.net.data.BaseResult;
import com.wechat.order.net.data.ModifyParam;
import com.wechat.order.view.TitleBar;

public class SetNewPwdActivity extends BaseActivity {
	private EditText mPwd, mPwdAgain;
	private TitleBar mTitle;
	private String userId;
	/**
	 * Running task; onPostExecute clears it.
	 */
	private ModifyPwdTask modifyPwdTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_new_pwd_layout);
		userId = getIntent().getStringExtra("userid");
		Log.e("userid", userId);
		findViews();
		initViews();
	}

	public void findViews() {
		mTitle=(TitleBar) findViewById(R.id.title_bar);
		mPwd=(EditText) findViewById(R.id.input_pwd);
		mPwdAgain=(EditText) findViewById(R.id.input_pwd1);
	}

	public void initViews() {
		mTitle.setTitle("新密码设置");
		mTitle.setLeftButton(R.drawable.title_back_icon,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						SetNewPwdActivity.this.finish();
					}
				});
		mTitle.setRightDoneButton(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				//隐藏软键盘
				imm.hideSoftInputFromWindow(mPwdAgain.getWindowToken(),0);    
				if(CheckPwd()){
					modifyPwdTask=new ModifyPwdTask();
					modifyPwdTask.execute();
				}
			}
			
		});
	}
	/**
	 * Returns true only when both trimmed fields are non-empty and equal, so "abc " and "abc"
	 * pass; each failure shows a toast with its reason.
	 */
	public boolean CheckPwd(){
		boolean isRight=false;
		String pwd=mPwd.getText().toString().trim();
		String pwdAgain=mPwdAgain.getText().toString().trim();
		if(!pwd.equals("")&&!pwdAgain.equals("")&&pwd!=null&&pwdAgain!=null){
			if(!pwd.equals(pwdAgain)){
				Toast.makeText(this, "两次输入的密码不一致，请确认后重新输入", Toast.LENGTH_SHORT).show();
			}else{
				isRight=true;
			}
			
		}else{
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}
		return isRight;
	}
	private class ModifyPwdTask extends AsyncTask<ModifyParam, Void, BaseResult> {
		JSONAccessor accessor;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected BaseResult doInBackground(ModifyParam... params) {
			// Runs on the background thread; a fresh accessor is built for each request.
			accessor = new JSONAccessor(SetNewPwdActivity.this, 1);
			accessor.enableJsonLog(true);
			// The request is filled from userId and the first password field, which CheckPwd
			// already matched against the second.
			ModifyParam param = new ModifyParam();
			param.setAction("changePwd");
			param.setUserId(userId);
			param.setPassword(mPwd.getText().toString().trim());
			return accessor.execute("https://203.0.113.15/weixinOrder/UserServlet", param,
					BaseResult.class);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			// Clearing the reference lets a later done tap start a new task.
			modifyPwdTask = null;
			if (result != null) {
				// A code of 1 means the password was changed.
				if(result.getCode()==1){
					Toast.makeText(SetNewPwdActivity.this, "密码找回成功，请重新登录", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(SetNewPwdActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.e("PUSH", "FAILED, FUCK!!!");
				Toast.makeText(SetNewPwdActivity.this, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
