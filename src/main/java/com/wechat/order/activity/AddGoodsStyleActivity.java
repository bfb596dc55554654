/*
 * Lets the user name a new goods category of at most 15 characters and posts it to the store
 * servlet as an AddGoodsStyle action. The title bar's done button refuses a blank name and
 * otherwise runs AddStyleTask. On success that task sets RESULT_OK and closes the screen. The
 * length cap and its counter follow the same watcher scheme as the goods form.
 */
package com.wechat.order.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.net.data.AddStyleParam;
import com.wechat.order.net.data.AddStyleResult;
import com.wechat.order.view.TitleBar;

public class AddGoodsStyleActivity extends BaseActivity {

    private TitleBar mTitleBar;
    private EditText mEditText;
    private TextView mLimitText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_goodsstyle_layout);
        findViews();
        initVews();
    }

    private void findViews() {
        mTitleBar = (TitleBar) this.findViewById(R.id.title_bar);
        mEditText = (EditText) this.findViewById(R.id.edit_stylename_text);
        mLimitText = (TextView) this.findViewById(R.id.limit_text);
    }

    private void initVews() {
        mTitleBar.setTitle("添加种类");
        mTitleBar.setLeftButton(R.drawable.title_back_icon,
                new OnSingleClickListener() {

                    @Override
                    public void doOnClick(View arg0) {
                        AddGoodsStyleActivity.this.finish();
                    }
                });
        mTitleBar.setRightDoneButton(new OnSingleClickListener() {

            @Override
            public void doOnClick(View arg0) {
                // The blank check trims spaces, but the name is sent untrimmed.
                if (mEditText.getText().toString().trim().length() == 0) {
                    Toast.makeText(AddGoodsStyleActivity.this, "请输入种类名",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                new AddStyleTask().execute();
            }
        });

        // Caps the name at 15 characters. temp holds the text seen in onTextChanged, and the check
        // after the change uses it.
        mEditText.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                temp = s;

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter can show -1 briefly; the setText below re-enters the watcher, which
                // then shows 0.
                int number = 15 - s.length();
                mLimitText.setText(getResources().getString(
                        R.string.word_limit_text, number));
                selectionStart = mEditText.getSelectionStart();
                selectionEnd = mEditText.getSelectionEnd();
                if (temp.length() > 15) {
                    // Cuts the character before the cursor: a 16th character typed at the end
                    // gives a start of 16, so [15,16) is removed. Only one character goes per
                    // call.
                    s.delete(selectionStart - 1, selectionEnd);
                    mEditText.setText(s);
                    mEditText.setSelection(mEditText.getText().length());
                }

            }
        });
    }

    /**
     * Same progress-dialog pattern as the goods upload: dialog before, request in the background,
     * dialog dismissed and outcome toasted after.
     */
    private class AddStyleTask extends AsyncTask<Void, Void, AddStyleResult> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AddGoodsStyleActivity.this);
            progressDialog.setMessage(getString(R.string.handling));
            progressDialog.show();
        }

        @Override
        protected AddStyleResult doInBackground(Void... arg0) {
            JSONAccessor mAccessor = new JSONAccessor(
                    AddGoodsStyleActivity.this,
                    1);
            AddStyleParam param = new AddStyleParam();
            param.setAction("AddGoodsStyle");
            // The store id is held as a string and converted here with Integer.parseInt. A
            // non-numeric id throws NumberFormatException in the background work.
            param.setStoreId(Integer.parseInt(OrderApplication.mStoreInfo
                    .getId()));
            param.setStyleName(mEditText.getText().toString());
            return mAccessor.execute("http://203.0.113.15/weixinOrder/StoreServlet", param,
                    AddStyleResult.class);
        }

        @Override
        protected void onPostExecute(AddStyleResult result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null) {
                // Code 1 means success: RESULT_OK is set and the screen closes. The server message
                // is toasted either way, and a null result shows the network error.
                if (result.getCode() == 1) {
                    AddGoodsStyleActivity.this.setResult(RESULT_OK);
                    AddGoodsStyleActivity.this.finish();
                }
                Toast.makeText(AddGoodsStyleActivity.this, result.getMessage(),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AddGoodsStyleActivity.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
            }
        }

    }
}
