/*
 * Second step of password recovery. It shows the phone number passed from FindPwdActivity, counts
 * down 60 seconds before a new code may be requested, and compares the typed code with the one
 * held locally. A match opens SetNewPwdActivity with the user id and finishes. The countdown runs
 * on handler messages with what 0, so onDestroy and each resend can remove pending ones; a resend
 * also runs getCodeTask, whose success replaces code and userId.
 */
package com.wechat.order.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.R;
import com.wechat.order.net.data.CodeInfoParam;
import com.wechat.order.net.data.CodeInfoResult;
import com.wechat.order.view.TitleBar;

public class GetCodeActivity extends BaseActivity {
	private TitleBar mTitle;
	private TextView mPhone;
	private EditText mCode;
	private TextView mTime;
	private TextView mCountdownText;
	private TextView mResendText;
	private LinearLayout mGetCode;
	
	/**
	 * The expected code, taken from the intent and replaced after each successful resend.
	 */
	private String code;
	private String loginName;
	private String phoneNumber;
	private String userId;
	private getCodeTask mCodeTask;
	
	// countdown: arg1 holds the remaining seconds, one message per second
	private Handler handler = new Handler() {
		// While seconds remain, shows the number on a grey background and queues the next message
		// one second later with arg1 reduced by one. At zero it shows the resend text on orange
		// and re-enables the button. Example: starting at 60, messages 60 down to 0 make 61 steps,
		// and the button comes back after about 60 seconds.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1>0){
				mTime.setVisibility(View.VISIBLE);
				mCountdownText.setVisibility(View.VISIBLE);
				mResendText.setVisibility(View.GONE);
				mTime.setText(String.valueOf(msg.arg1));
				mGetCode.setBackgroundResource(R.drawable.code_bg_grey);
				// A fresh Message is built because the handler recycles msg once handleMessage
				// returns.
				Message message=new Message();
				message.what=0;
				message.arg1=msg.arg1-1;
				handler.sendMessageDelayed(message, 1000L);
			}else{
				mResendText.setVisibility(View.VISIBLE);
				mTime.setVisibility(View.GONE);
				mCountdownText.setVisibility(View.GONE);
				mResendText.setText("重获验证码");
				mGetCode.setBackgroundResource(R.drawable.code_bg_orange);
				mGetCode.setEnabled(true);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_vercode_layout);
		phoneNumber=getIntent().getStringExtra("userPhone");
		loginName=getIntent().getStringExtra("userName");
		code=getIntent().getStringExtra("code");
		userId=getIntent().getStringExtra("userid");
		findViews();
		initViews();
		// Starts the first countdown right away; the button stays disabled until the countdown
		// reaches zero.
		Message message=new Message();
		message.what=0;
		message.arg1=60;
		handler.sendMessage(message);
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown messages so none update views after the activity is destroyed.
		handler.removeMessages(0);
		super.onDestroy();
	}

	public void findViews(){
		mTitle = (TitleBar) findViewById(R.id.title_bar);
		mPhone = (TextView) findViewById(R.id.phone);
		mCode = (EditText) findViewById(R.id.input_vercode);
		mTime = (TextView) findViewById(R.id.time);
		mCountdownText = (TextView) findViewById(R.id.text);
		mResendText = (TextView) findViewById(R.id.text1);
		mGetCode = (LinearLayout) findViewById(R.id.getcode);
		// The code button starts disabled; it is enabled when the countdown ends or a wrong code
		// is entered.
		mGetCode.setEnabled(false);
	}
	
	public void initViews(){
		mTitle.setTitle("验证");
		mTitle.setLeftButton(R.drawable.title_back_icon,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						finish();
					}
				});
		mTitle.setRightNextButton("提交",new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mCode.getWindowToken(), 0); 
				CheckCode();
			}
		});
		mPhone.setText(phoneNumber);
		mGetCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disables the button, requests a new code, and restarts the countdown from 60
				// seconds.
				mGetCode.setEnabled(false);
				mCodeTask=new getCodeTask();
				mCodeTask.execute();
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mCode.getWindowToken(), 0); 
				handler.removeMessages(0); // one countdown at a time
				Message message=new Message();
				message.what=0;
				message.arg1=60;
				handler.sendMessage(message);
			}
		});
	}
	
	public void CheckCode(){
		// Compares the stored code with the trimmed input. A mismatch re-enables the resend button
		// at once, even while a countdown is still running.
		if(code.equals(mCode.getText().toString().trim())){
			Intent i=new Intent(this,SetNewPwdActivity.class);
			i.putExtra("userid", userId);
			startActivity(i);
			finish();
		}else{
			mGetCode.setEnabled(true);
			Toast.makeText(this, "验证码输入有误", Toast.LENGTH_SHORT).show();
		}
	}
	
	private class getCodeTask extends AsyncTask<CodeInfoParam, Void, CodeInfoResult> {
		JSONAccessor accessor;
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(CodeInfoResult result) {
			mCodeTask=null;
			if(result!=null){
				if(result.getCode()==1){
					// On success, later checks use the new code and user id; on failure the
					// previous values are kept.
					code=result.getVcode();
					userId=result.getUserId();
				}else{
					Toast.makeText(GetCodeActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}else{
				Log.e("PUSH", "FAILED, FUCK!!!");
				Toast.makeText(GetCodeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected CodeInfoResult doInBackground(CodeInfoParam... params) {
			accessor=new JSONAccessor(GetCodeActivity.this,1);
			accessor.enableJsonLog(true);
			CodeInfoParam param=new CodeInfoParam();
			param.setAction("getCode");
			// A resend uses the name and phone received in the intent, not anything typed on this
			// screen.
			param.setLoginName(loginName);
			param.setPhone(phoneNumber);
			return accessor.execute("https://203.0.113.10/weixinOrder/UserServlet", param, CodeInfoResult.class);
		}
	}
}
