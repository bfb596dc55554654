/*
 * Starts password recovery. The user enters a login name and phone number, and the next button,
 * once both are non-blank, runs getCodeTask to request a verification code from the server. On a
 * result code of 1 it opens GetCodeActivity with the returned code and user id plus the entered
 * phone and name, then finishes itself.
 */
package com.wechat.order.activity;

import android.content.Intent;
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
import com.wechat.order.net.data.CodeInfoParam;
import com.wechat.order.net.data.CodeInfoResult;
import com.wechat.order.view.TitleBar;

public class FindPwdActivity extends BaseActivity {
	private TitleBar mTitle;
	private EditText mInputPhone;
	private EditText mInputName;
	
	private String code;
	private String userId;
	private getCodeTask mCodeTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_layout);
		findViews();
		initViews();
	}

	public void findViews(){
		mTitle = (TitleBar) findViewById(R.id.title_bar);
		mInputPhone = (EditText) findViewById(R.id.input_phone);
		mInputName = (EditText) findViewById(R.id.input_name);
	}
	
	public void initViews(){
		mTitle.setTitle("找回密码");
		mTitle.setLeftButton(R.drawable.title_back_icon,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						finish();
					}
				});
		mTitle.setRightNextButton("下一步",new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(checkInput()){
					mCodeTask=new getCodeTask();
					mCodeTask.execute();
					// Hides the soft keyboard using the phone field's window token right after the
					// request starts.
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mInputPhone.getWindowToken(), 0); 
				}
				
			}
		});
		
	}
	/**
	 * Returns true only when both fields are non-empty after trimming; a field holding only spaces
	 * counts as empty and triggers the incomplete-input toast.
	 */
	public boolean checkInput(){
		if(mInputName==null||mInputPhone==null||mInputName.getText().toString().trim().equals("")||mInputPhone.getText().toString().trim().equals("")){
			Toast.makeText(this, "信息填写不完整，请确认后输入", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}
	private class getCodeTask extends AsyncTask<CodeInfoParam, Void, CodeInfoResult> {
		JSONAccessor accessor;
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(CodeInfoResult result) {
			// Cleared before the result is handled.
			mCodeTask=null;
			if(result!=null){
				if(result.getCode()==1){
					// The extra keys "code", "userid", "userPhone" and "userName" must match the
					// keys GetCodeActivity reads in onCreate.
					Intent i=new Intent(FindPwdActivity.this,GetCodeActivity.class);
					i.putExtra("code", result.getVcode());
					i.putExtra("userid", result.getUserId());
					i.putExtra("userPhone", mInputPhone.getText().toString().trim());
					i.putExtra("userName", mInputName.getText().toString().trim());
					startActivity(i);
					finish();
				}else{
					// Any code other than 1 shows the server's message. A null result shows the
					// network-error toast, and the user stays on this screen in both cases.
					Toast.makeText(FindPwdActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}else{
				Log.e("PUSH", "FAILED, FUCK!!!");
				Toast.makeText(FindPwdActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected CodeInfoResult doInBackground(CodeInfoParam... params) {
			// Sends the getCode action with the trimmed login name and phone, with JSON logging
			// enabled on this accessor.
			accessor=new JSONAccessor(FindPwdActivity.this,1);
			accessor.enableJsonLog(true);
			CodeInfoParam param=new CodeInfoParam();
			param.setAction("getCode");
			param.setLoginName(mInputName.getText().toString().trim());
			param.setPhone(mInputPhone.getText().toString().trim());
			return accessor.execute("https://203.0.113.10/weixinOrder/UserServlet", param, CodeInfoResult.class);
		}
	}
}
