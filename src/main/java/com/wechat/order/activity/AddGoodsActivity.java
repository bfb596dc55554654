/*
 * Collects a new dish's photo, name, category, price, taste, stock, ingredients and description,
 * checks them, and posts them to the store servlet as an UpdateGoods action. onCreate builds the
 * UpdatePhoto helper, then binds the views and wires their listeners. The title bar's done button
 * runs submitAddGoods, which starts UpdateGoodsTask only when every check passes. The category
 * comes back from ChooseStyleActivity, and the photo from camera, gallery and crop results, all
 * through onActivityResult, which leaves the file to upload in mThumbnailFile. Photo file names
 * pass through the shared static Constants.PICTURE_TMPURL, which other code can also read and set.
 */
package com.wechat.order.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.BitmapUtils;
import com.daoshun.lib.util.FileUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.common.Constants;
import com.wechat.order.common.Settings;
import com.wechat.order.net.data.UpdateGoodsParam;
import com.wechat.order.net.data.UpdateGoodsResult;
import com.wechat.order.util.UpdatePhoto;
import com.wechat.order.view.TitleBar;

import java.io.File;
import java.util.UUID;

public class AddGoodsActivity extends BaseActivity {

    /**
     * Suffix joined to a random UUID, or to a returned uuid, to build each temp photo name under
     * Settings.TEMP_PATH.
     */
    private static final String PHOTO_TEMP_FILE = "Image.jpg";
    private TitleBar mTitleBar;
    private ImageView mImage;
    private EditText mName;
    private TextView mStyle;
    private EditText mPrice;
    private EditText mTaste;
    private EditText mRepertory;
    private EditText mMaterial;
    private EditText mIntroduce;
    /**
     * Photo sent with the goods. It stays null until a camera, gallery or crop result sets it, and
     * if none arrives it is sent as null. Each later result replaces it, so a crop that is
     * cancelled leaves the uncropped file as the upload.
     */
    private File mThumbnailFile;
    private UpdatePhoto mUpdatePhoto;

    private TextView mNameLimitText;
    private TextView mMaterialLimitText;
    private TextView mIntoduceLimitText;
    /**
     * Request code for ChooseStyleActivity. Only a result carrying it with RESULT_OK fills mStyle.
     */
    private final int MODIFY_CODE_STYLE = 1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_goods_layout);
        // Built before initVews because the image click listener set up there calls it.
        mUpdatePhoto = new UpdatePhoto(this);
        findViews();
        initVews();
    }

    private void findViews() {
        mTitleBar = (TitleBar) this.findViewById(R.id.title_bar);
        mImage = (ImageView) this.findViewById(R.id.goods_image);
        mStyle = (TextView) this.findViewById(R.id.goods_style);
        mName = (EditText) this.findViewById(R.id.goods_name);
        mPrice = (EditText) this.findViewById(R.id.goods_price);
        mTaste = (EditText) this.findViewById(R.id.goods_taste);
        mRepertory = (EditText) this.findViewById(R.id.goods_repertory);
        mMaterial = (EditText) this.findViewById(R.id.goods_material);
        mIntroduce = (EditText) this.findViewById(R.id.goods_introduce);
        mNameLimitText = (TextView) this.findViewById(R.id.name_limit_text);
        mMaterialLimitText = (TextView) this
                .findViewById(R.id.material_limit_text);
        mIntoduceLimitText = (TextView) this
                .findViewById(R.id.introduce_limit_text);
    }

    private void initVews() {
        mTitleBar.setTitle("添加菜单");
        mTitleBar.setLeftButton(R.drawable.title_back_icon,
                new OnSingleClickListener() {

                    @Override
                    public void doOnClick(View arg0) {
                        AddGoodsActivity.this.finish();
                    }
                });
        mTitleBar.setRightDoneButton(new OnSingleClickListener() {

            @Override
            public void doOnClick(View arg0) {
                submitAddGoods();
            }
        });

        // Caps the name at 20 characters and keeps the remaining count shown under the field. temp
        // holds the text as seen in onTextChanged and is checked after the change.
        mName.addTextChangedListener(new TextWatcher() {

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
                // Remaining count: 21 characters shows -1 for a moment, and the setText below
                // re-enters this watcher, which then shows 0.
                int number = 20 - s.length();
                mNameLimitText.setText(getResources().getString(
                        R.string.word_limit_text, number));
                selectionStart = mName.getSelectionStart();
                selectionEnd = mName.getSelectionEnd();
                if (temp.length() > 20) {
                    // Removes the character just before the cursor, up to the selection end.
                    // Typing a 21st character at the end gives a start of 21, so the range [20,21)
                    // is cut and the text goes back to 20. Only one character goes per call.
                    s.delete(selectionStart - 1, selectionEnd);
                    // setText runs this watcher again on the shortened text, which is how the
                    // counter ends up correct. The cursor is then moved to the end.
                    mName.setText(s);
                    mName.setSelection(mName.getText().length());
                }

            }
        });

        // Same scheme as the name field, with a 140-character cap, for the ingredients.
        mMaterial.addTextChangedListener(new TextWatcher() {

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
                int number = 140 - s.length();
                mMaterialLimitText.setText(getResources().getString(
                        R.string.word_limit_text, number));
                selectionStart = mMaterial.getSelectionStart();
                selectionEnd = mMaterial.getSelectionEnd();
                if (temp.length() > 140) {
                    s.delete(selectionStart - 1, selectionEnd);
                    mMaterial.setText(s);
                    mMaterial.setSelection(mMaterial.getText().length());
                }

            }
        });

        // Same scheme again, with 140 characters, for the description.
        mIntroduce.addTextChangedListener(new TextWatcher() {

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
                int number = 140 - s.length();
                mIntoduceLimitText.setText(getResources().getString(
                        R.string.word_limit_text, number));
                selectionStart = mIntroduce.getSelectionStart();
                selectionEnd = mIntroduce.getSelectionEnd();
                if (temp.length() > 140) {
                    s.delete(selectionStart - 1, selectionEnd);
                    mIntroduce.setText(s);
                    mIntroduce.setSelection(mIntroduce.getText().length());
                }

            }
        });

        // The category is chosen, not typed; the picked name comes back under MODIFY_CODE_STYLE.
        mStyle.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View arg0) {
                Intent intent = new Intent(AddGoodsActivity.this,
                        ChooseStyleActivity.class);
                startActivityForResult(intent, MODIFY_CODE_STYLE);
            }
        });
        mImage.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View arg0) {
                // The choice of photo source is left to UpdatePhoto. onActivityResult handles
                // request codes 1001, 1002 and 1003, which its comments tie to camera, gallery and
                // crop results.
                mUpdatePhoto.getDialog(arg0);
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing a toast and
     * putting focus, with the keyboard, on that field. Only when all checks pass does the upload
     * start. Taste, ingredients, description and photo are not checked.
     */
    private void submitAddGoods() {
        if (mName.getText().toString().trim().length() == 0) {
            Toast.makeText(AddGoodsActivity.this, "请输入菜单名称", Toast.LENGTH_SHORT)
                    .show();
            mName.requestFocus();
            callSoftInput(mName);
            return;
        } else if (mPrice.getText().toString().trim().length() == 0) {
            Toast.makeText(AddGoodsActivity.this, "请输入菜单价格", Toast.LENGTH_SHORT)
                    .show();
            mPrice.requestFocus();
            callSoftInput(mPrice);
            return;
        } else if (mStyle.getText().toString().trim().length() == 0) {
            // An empty category opens the chooser directly instead of focusing a field.
            Toast.makeText(AddGoodsActivity.this, "请选择菜单种类", Toast.LENGTH_SHORT)
                    .show();
            Intent intent = new Intent(AddGoodsActivity.this,
                    ChooseStyleActivity.class);
            startActivityForResult(intent, MODIFY_CODE_STYLE);
            return;
        } else if (!mPrice
                .getText()
                .toString()
                .matches(
                        "^(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*))$")) {
            // price must be a positive number, optionally with decimals
            Toast.makeText(AddGoodsActivity.this, "请输入正确的菜单价格", Toast.LENGTH_SHORT)
                    .show();
            // The price pattern runs on the untrimmed text, so " 12" fails here even though it
            // passed the empty check. It accepts 12, 0.5 and 3.0 and rejects 0, 0.0 and "3.",
            // because each form needs a nonzero digit somewhere and a dot must be followed by
            // digits.
            mPrice.requestFocus();
            mPrice.setSelection(mPrice.getText().length());
            callSoftInput(mPrice);
            return;
        } else if (mRepertory.getText().toString().trim().length() > 0
                && !mRepertory.getText().toString().matches("^[1-9]\\d*$")) {
            // Stock is optional. When given, it must be a whole number of 1 or more with no
            // leading zero: 5 or 120 pass, 0 or 05 do not.
            Toast.makeText(AddGoodsActivity.this, "请输入正确的菜单库存数量",
                    Toast.LENGTH_SHORT).show();
            mRepertory.requestFocus();
            mRepertory.setSelection(mRepertory.getText().length());
            callSoftInput(mRepertory);
            return;
        }
        // Reached only when every check above has passed.
        new UpdateGoodsTask().execute();
    }

    /**
     * Focus alone does not open the keyboard, so this asks the input method to show it for the
     * given field.
     */
    private void callSoftInput(EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) (editText
                .getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * Shows a progress dialog, builds and sends the goods request in the background, then closes
     * the dialog on the UI thread and reports the outcome.
     */
    private class UpdateGoodsTask extends AsyncTask<Void, Void, UpdateGoodsResult> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AddGoodsActivity.this);
            progressDialog.setMessage(getString(R.string.handling));
            progressDialog.show();
        }

        @Override
        protected UpdateGoodsResult doInBackground(Void... arg0) {
            JSONAccessor mAccessor = new JSONAccessor(AddGoodsActivity.this,
                    3);
            UpdateGoodsParam param = new UpdateGoodsParam();
            param.setAction("UpdateGoods");
            // The store id comes from the static store info on OrderApplication, so that must be
            // loaded before this screen submits.
            param.setStoreId(OrderApplication.mStoreInfo.getId());
            // The photo file goes as it stands; it is null when no photo result arrived.
            param.setGoodImage(mThumbnailFile);
            param.setGoodName(mName.getText().toString());
            param.setGoodPrice(mPrice.getText().toString());
            param.setGoodStyle(mStyle.getText().toString());
            param.setTaste(mTaste.getText().toString());
            param.setRepertory(mRepertory.getText().toString());
            param.setMaterial(mMaterial.getText().toString());
            param.setGoodIntro(mIntroduce.getText().toString());
            return mAccessor.execute("http://203.0.113.15/weixinOrder/StoreServlet", param,
                    UpdateGoodsResult.class);
        }

        @Override
        protected void onPostExecute(UpdateGoodsResult result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            if (result != null) {
                // Code 1 counts as success: the caller gets RESULT_OK and this screen closes. The
                // server's message is toasted whatever the code. A null result shows the network
                // error instead.
                if (result.getCode() == 1) {
                    AddGoodsActivity.this.setResult(RESULT_OK);
                    AddGoodsActivity.this.finish();
                }
                Toast.makeText(AddGoodsActivity.this, result.getMessage(),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AddGoodsActivity.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes the chosen category name from the returned extra. A result without that extra
        // leaves the field unchanged.
        if (requestCode == MODIFY_CODE_STYLE && Activity.RESULT_OK == resultCode) {
            if (data != null
                    && data.hasExtra("INTENT_EXTRA_STYLE_NAME")) {
                String styleName = data
                        .getStringExtra("INTENT_EXTRA_STYLE_NAME");
                mStyle.setText(styleName);
            }
        }
        // photo taken with the camera
        if (1001 == requestCode
                && Activity.RESULT_OK == resultCode) {
            // Camera result with a data extra. The file name may be replaced by the returned uuid,
            // the file is downscaled or filled from the thumbnail bitmap, and then it is cropped.
            if (data != null && data.hasExtra("data")) {
                // Without a uuid the photo keeps the name it was asked under.
                String uuid = data.getStringExtra("uuid");
                if (uuid != null) {
                    Constants.PICTURE_TMPURL = uuid + PHOTO_TEMP_FILE;
                }
                mThumbnailFile = new File(Settings.TEMP_PATH,
                        Constants.PICTURE_TMPURL);
                // Downscales to 480x360 and writes back over the same file before cropping, so the
                // crop step reads the smaller image. With no file written, the camera's own picture
                // is saved there.
                Bitmap b = BitmapUtils.getBitmapFromFile(mThumbnailFile, 480,
                        360);
                if (b == null) {
                    b = data.getParcelableExtra("data");
                }
                mUpdatePhoto.saveBitmapToFile(b, mThumbnailFile);
            } else {
                // Without the data extra, only a file already at the shared temp name is used, and
                // it is downscaled in place if present.
                mThumbnailFile = new File(Settings.TEMP_PATH,
                        Constants.PICTURE_TMPURL);
                if (mThumbnailFile.exists()) {
                    Bitmap b = BitmapUtils.getBitmapFromFile(mThumbnailFile,
                            480, 360);
                    mUpdatePhoto.saveBitmapToFile(b, mThumbnailFile);
                }
            }
            // Cropping starts only if a file ends up on disk.
            if (mThumbnailFile.exists()) {
                mUpdatePhoto.cropPhoto(mThumbnailFile);
            }
        }
        // photo picked from the gallery
        if (1002 == requestCode
                && Activity.RESULT_OK == resultCode) {
            // A gallery pick is copied into a fresh uuid-named temp file, so the downscale and
            // crop never touch the chosen original.
            String uuid = UUID.randomUUID().toString();
            Uri uri = data.getData();
            String path = null;
            // A file URI gives the path directly. A content URI is looked up through the
            // MediaStore DATA column. Any other scheme, or a provider without that column, leaves
            // path null, and the pick is ignored.
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else if ("content".equals(uri.getScheme())) {
                Cursor cursor = this.getContentResolver().query(uri, null,
                        null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                        path = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                    cursor.close();
                }
            }
            if (path != null && path.length() > 0) {
                Constants.PICTURE_TMPURL = uuid + PHOTO_TEMP_FILE;
                mThumbnailFile = new File(Settings.TEMP_PATH,
                        Constants.PICTURE_TMPURL);
                // If the copy fails, nothing more happens, and mThumbnailFile still names the file
                // that was not written.
                if (FileUtils.copyFile(new File(path), mThumbnailFile)) {
                    Bitmap b = BitmapUtils.getBitmapFromFile(mThumbnailFile,
                            480, 360);
                    mUpdatePhoto.saveBitmapToFile(b, mThumbnailFile);
                    mUpdatePhoto.cropPhoto(mThumbnailFile);
                }
            }
        }
        // cropped photo
        if (1003 == requestCode
                && Activity.RESULT_OK == resultCode) {
            // Crop result: the bitmap from the data extra is saved to a new uuid-named file, which
            // becomes the upload file, and is shown as the preview. Without extras the earlier
            // file stays in place.
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photo = data.getParcelableExtra("data");
                String uuid = UUID.randomUUID().toString();
                // A fresh name keeps the cropped image apart from the uncropped source file.
                mThumbnailFile = new File(Settings.TEMP_PATH, uuid + PHOTO_TEMP_FILE);
                mUpdatePhoto.saveBitmapToFile(photo, mThumbnailFile);
                mImage.setImageBitmap(photo);
            }
        }
    }

}
