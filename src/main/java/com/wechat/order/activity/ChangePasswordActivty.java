/*
 * Lets a signed-in user change their password. The done button runs checkInput, and only when
 * every rule passes does it start UpdateUserTask. That task shows a cancellable progress dialog,
 * posts the user id with the old and new passwords through JSONAccessor, and on a result code of 1
 * saves the returned user info with the new password and closes the screen. The running task is
 * shared through mUpdateUserTask so the dialog's cancel listener can stop it, and the field goes
 * back to null when the task finishes or is stopped.
 */
package com.wechat.order.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.net.data.UpdateUserParam;
import com.wechat.order.net.data.UpdateUserResult;
import com.wechat.order.view.TitleBar;

public class ChangePasswordActivty extends BaseActivity {
	private  TitleBar mTitleBar;
	/**
	 * Holds the running task, or null when none is running. It is set by the done button and
	 * cleared in onPostExecute and Stop.
	 */
	private UpdateUserTask mUpdateUserTask;
	private EditText mOldPass;
	private EditText mNewPass;
	private EditText mNewPassTwo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_layout);
		// findViews must run before initViews, because initViews calls methods on mTitleBar.
		findViews();
		initViews();
	}
	private void findViews() {
		mTitleBar=(TitleBar) findViewById(R.id.title_bar);
		mOldPass=(EditText) findViewById(R.id.old_pass);
		mNewPass=(EditText) findViewById(R.id.new_pass);
		mNewPassTwo=(EditText) findViewById(R.id.new_pass_two);
	}

	private void initViews() {
		mTitleBar.setTitle("修改密码");
		mTitleBar.setLeftButton(R.drawable.title_back_icon,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						finish();
					}
				});
		mTitleBar.setRightDoneButton(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Each tap that passes validation creates a new task, because an AsyncTask
				// instance can execute only once.
				if(checkInput()){
					mUpdateUserTask=new UpdateUserTask();
					mUpdateUserTask.execute();
				}
			}
		});
		
	}
	/**
	 * Checks run in order and stop at the first failure, each with its own toast: empty old, empty
	 * new, empty confirmation, new and confirmation differing, then new equal to old. All
	 * comparisons use trimmed text, so a field of only spaces counts as empty and "abc " matches
	 * "abc". Example: old "a", new "b", confirmation "b" passes every check and returns true.
	 */
	private Boolean checkInput() {
		if(mOldPass.getText().toString().trim().length()==0){
			Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(mNewPass.getText().toString().trim().length()==0){
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(mNewPassTwo.getText().toString().trim().length()==0){
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!mNewPass.getText().toString().trim().equals(mNewPassTwo.getText().toString().trim())){
			Toast.makeText(this, "密码输入不一致", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(mOldPass.getText().toString().trim().equals(mNewPass.getText().toString().trim())){
			Toast.makeText(this, "新密码不能和旧密码相同", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		
		
		
		return true;
	
	}
	
	private class UpdateUserTask extends AsyncTask<UpdateUserParam, Void, UpdateUserResult> {
		ProgressDialog progressDialog;
		JSONAccessor accessor;
		@Override
		protected void onPreExecute() {
			progressDialog=new ProgressDialog(ChangePasswordActivty.this);
			progressDialog.setMessage(getString(R.string.handling));
			progressDialog.setCanceledOnTouchOutside(false);
			// The back key can cancel the dialog but a touch outside it cannot; cancelling reaches
			// Stop through the shared field.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(mUpdateUserTask!=null){
						mUpdateUserTask.Stop();
					}
					
				}
			});
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(UpdateUserResult result) {
			progressDialog.dismiss();
			// Cleared before the result is handled, so a later cancel does not reach a task that
			// has already finished.
			mUpdateUserTask=null;
			if(result!=null){
				// Code 1 means success and any other code shows the server's message. A null
				// result means the request produced nothing, and the network-error toast is shown.
				if(result.getCode()==1){
					// Saves the same trimmed new password that was sent in the request.
					OrderApplication.mUserInfo.saveUserInfo(result.getUserInfo(), mNewPass.getText().toString().trim());
					ChangePasswordActivty.this.finish();
				}else{
					Toast.makeText(ChangePasswordActivty.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(ChangePasswordActivty.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected UpdateUserResult doInBackground(UpdateUserParam... params) {
			// Runs on a background thread and builds the request from the current field text and
			// the stored user id. The returned object, or null, is passed to onPostExecute.
			accessor=new JSONAccessor(ChangePasswordActivty.this,1);
			UpdateUserParam param=new UpdateUserParam();
			param.setAction("UpdateUser");
			param.setUserId(OrderApplication.mUserInfo.getUserId());
			param.setOriginalPassword(mOldPass.getText().toString().trim());
			param.setPassword(mNewPass.getText().toString().trim());
			return accessor.execute("https://203.0.113.10/weixinOrder/UserServlet", param,
					UpdateUserResult.class);
		}
		/**
		 * Cancels through the activity's field and then clears it; the dialog's cancel listener
		 * checks the field for null before calling this.
		 */
		protected void Stop() {
			ChangePasswordActivty.this.mUpdateUserTask.cancel(true);
			ChangePasswordActivty.this.mUpdateUserTask = null;
		}
	}
}
