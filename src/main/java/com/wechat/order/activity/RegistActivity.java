/*
 * Registration screen that checks the username, password and confirmation on the device, then asks
 * a server whether the login name can be used. When the server replies with code 1, it opens
 * RegistShopActivity and passes it the trimmed credentials. A submit tap stores a CheckNameTask in
 * mCheckNameTask. The task's completion, a dialog cancel and onDestroy all read or clear that one
 * field. Destroying the screen also wipes the "historyInfo" preferences.
 */
package com.wechat.order.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.wechat.order.R;
import com.wechat.order.net.data.BaseResult;
import com.wechat.order.net.data.CheckNameParam;
import com.wechat.order.net.data.LoginResult;

public class RegistActivity extends BaseActivity {
    /**
     * Set only when the name check succeeds, just before RegistShopActivity starts, so this
     * instance stays reachable from a static field after the screen is left.
     */
    public static RegistActivity mRegistActivity;
    private EditText mUserName;
    private EditText mPassWord;
    private EditText mAgainPassWord;
    private RelativeLayout mUserLayout;
    private RelativeLayout mPassWordLayout;
    private RelativeLayout mAgainPassWordLayout;
    private ImageView mUserIcon;
    private ImageView mKeyIcon;
    private ImageView mAgainKeyIcon;
    private LinearLayout mOtherLogin;
    private LinearLayout mSubmit;
    /**
     * The check in flight, or null when none is pending. Submit replaces it with a new task, and
     * onPostExecute and Stop reset it to null.
     */
    private CheckNameTask mCheckNameTask;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_layout);

        // Views must be looked up before initViews attaches listeners to them, so these two calls
        // keep this order.
        findViews();
        initViews();
    }

    private void findViews() {
        mUserName = (EditText) findViewById(R.id.user_name_edit);
        mPassWord = (EditText) findViewById(R.id.pass_word_edit);
        mAgainPassWord = (EditText) findViewById(R.id.again_pass_word_edit);
        mUserLayout = (RelativeLayout) findViewById(R.id.user_layout);
        mPassWordLayout = (RelativeLayout) findViewById(R.id.password_layout);
        mAgainPassWordLayout = (RelativeLayout) findViewById(R.id.again_password_layout);
        mUserIcon = (ImageView) findViewById(R.id.user_icon);
        mKeyIcon = (ImageView) findViewById(R.id.key_icon);
        mAgainKeyIcon = (ImageView) findViewById(R.id.again_key_icon);
        mOtherLogin = (LinearLayout) findViewById(R.id.other_login_layout);
        mSubmit = (LinearLayout) findViewById(R.id.submit_layout);
    }

    private void initViews() {
        // Each of the three focus listeners marks its own row layout and icon as selected and
        // clears the other two rows, so gaining focus highlights only that row. Losing focus
        // clears only the row's own highlight.
        mUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mUserLayout.setSelected(true);
                    mUserIcon.setSelected(true);
                    mPassWordLayout.setSelected(false);
                    mKeyIcon.setSelected(false);
                    mAgainPassWordLayout.setSelected(false);
                    mAgainKeyIcon.setSelected(false);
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
                    mAgainPassWordLayout.setSelected(false);
                    mAgainKeyIcon.setSelected(false);
                } else {
                    mPassWordLayout.setSelected(false);
                    mKeyIcon.setSelected(false);
                }
            }
        });

        mAgainPassWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mUserLayout.setSelected(false);
                    mUserIcon.setSelected(false);
                    mPassWordLayout.setSelected(false);
                    mKeyIcon.setSelected(false);
                    mAgainPassWordLayout.setSelected(true);
                    mAgainKeyIcon.setSelected(true);
                } else {
                    mAgainPassWordLayout.setSelected(false);
                    mAgainKeyIcon.setSelected(false);
                }
            }
        });

        mOtherLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other-login link just closes this screen and returns to whatever started it.
                finish();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server check starts only when every local rule in RegistFlag passes.
                if (RegistFlag()) {
                    mCheckNameTask = new CheckNameTask();
                    mCheckNameTask.execute();
                }
            }
        });

    }

    /**
     * Checks run in order and stop at the first failure with one toast, so each tap shows at most
     * one message. All lengths are measured after trim: "a" fails the two-character username
     * minimum and "ab" passes, while a password of "12345" fails the six-character minimum. Beyond
     * being non-empty, the confirmation is only compared with the trimmed password.
     */
    private Boolean RegistFlag() {
        if (mUserName.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mUserName.getText().toString().trim().length() < 2) {
            Toast.makeText(this, "用户名必须二位以上", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mPassWord.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mPassWord.getText().toString().trim().length() < 6) {
            Toast.makeText(this, "密码必须六位以上", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mAgainPassWord.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!mPassWord.getText().toString().trim().equals(mAgainPassWord.getText().toString().trim())) {
            Toast.makeText(this, "密码输入不一致", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
    
    @Override
    protected void onDestroy() {
        if (mCheckNameTask != null) { // its answer has no screen left to show on
            // The dialog is dismissed first so it does not outlive its window. Stop then cancels
            // the task and clears the field.
            mCheckNameTask.progressDialog.dismiss();
            mCheckNameTask.Stop();
        }
        // Every destruction of this screen clears the whole "historyInfo" file, not single keys.
        SharedPreferences setting = getSharedPreferences("historyInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.clear();
        editor.commit();
        super.onDestroy();
    }

    /**
     * Runs the name check. onPreExecute and onPostExecute run on the UI thread and doInBackground
     * runs off it. Arguments passed to execute are ignored, since doInBackground builds its own
     * request.
     */
    private class CheckNameTask extends AsyncTask<CheckNameParam, Void, BaseResult> {
        ProgressDialog progressDialog;
        JSONAccessor accessor;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(RegistActivity.this);
            progressDialog.setMessage("提交中…");
            progressDialog.setCanceledOnTouchOutside(false);
            // Back can cancel the dialog but a tap outside it cannot. A cancel routes to Stop, so
            // the request's answer is dropped.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mCheckNameTask != null) {
                        mCheckNameTask.Stop();
                    }
                }
            });
            
            progressDialog.show();
        }

        @Override
        protected LoginResult doInBackground(CheckNameParam... params) {
            // The request takes the username as it reads when the background work runs, trimmed
            // the same way RegistFlag measured it.
            accessor = new JSONAccessor(RegistActivity.this, 1);
            accessor.enableJsonLog(true);
            CheckNameParam checkNameParam = new CheckNameParam();
            checkNameParam.setAction("CheckLoginname");
            checkNameParam.setLoginName(mUserName.getText().toString().trim());

            // Returns a LoginResult, a narrower type than the BaseResult the task reports. A null
            // return is treated in onPostExecute as a network failure.
            return accessor.execute("https://203.0.113.15/weixinOrder/UserServlet", checkNameParam, LoginResult.class);
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            progressDialog.dismiss();
            // Clearing the field marks no check as pending, so a later onDestroy skips its dismiss
            // and Stop.
            mCheckNameTask = null;
            
            if (result != null) {
                // Code 1 means the name was accepted, and registration continues on the shop
                // screen with the trimmed username and password. Any other code shows the server's
                // own message.
                if (result.getCode() == 1) {
                    mRegistActivity = RegistActivity.this;
                    Intent intent = new Intent(RegistActivity.this, RegistShopActivity.class);
                    intent.putExtra("username", mUserName.getText().toString().trim());
                    intent.putExtra("password", mPassWord.getText().toString().trim());
                    startActivity(intent);
                } else {
                    Toast.makeText(RegistActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    
                }
            } else {
                // A null result shows the generic network-error string instead of a server
                // message.
                Toast.makeText(RegistActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
        
        /**
         * Cancels through the activity field rather than through this object, so it relies on
         * mCheckNameTask still pointing at this task. Both callers check that the field is
         * non-null first. It then resets the field so no later path cancels the task again.
         */
        protected void Stop() {
            mCheckNameTask.cancel(true);
            mCheckNameTask = null;
        }
    }

}
