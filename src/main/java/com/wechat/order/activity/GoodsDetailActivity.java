/*
 * Shows one goods item received through the launching intent, and lets the user edit its fields,
 * replace its photo or delete it. Text fields are edited in ModifyTextInfoActivity and the style
 * in ChooseStyleActivity, each started for a result. onActivityResult either takes back an updated
 * item and redraws it, or sends a new style or cropped photo to the server through
 * UpdateGoodsTask. Photos from requests 1001 and 1002 are rescaled into a temporary file and
 * handed to UpdatePhoto.cropPhoto, and the 1003 result is saved and uploaded. The shared field
 * mGoods is replaced after every successful update and is what the screen hands back when it
 * finishes.
 */
package com.wechat.order.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.BitmapUtils;
import com.daoshun.lib.util.FileUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.R;
import com.wechat.order.common.Constants;
import com.wechat.order.common.Settings;
import com.wechat.order.data.StoreGoods;
import com.wechat.order.net.data.BaseResult;
import com.wechat.order.net.data.DeleteGoodsParam;
import com.wechat.order.net.data.UpdateGoodsParam;
import com.wechat.order.net.data.UpdateGoodsResult;
import com.wechat.order.util.CacheImageLoader;
import com.wechat.order.util.CommonUtils;
import com.wechat.order.util.ImageLoader;
import com.wechat.order.util.UpdatePhoto;
import com.wechat.order.view.TitleBar;

import java.io.File;
import java.util.UUID;

/**
 * Holds the current item in mGoods, which the click handlers, the background tasks and toBack all
 * read.
 */
public class GoodsDetailActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private RelativeLayout mImageLayout;
	private RelativeLayout mNameLayout;
	private RelativeLayout mPriceLayout;
	private RelativeLayout mStyleLayout;
	private RelativeLayout mTasteLayout;
	private RelativeLayout mRepertoryLayout;
	private RelativeLayout mMaterialLayout;
	private RelativeLayout mIntroduceLayout;
	private ImageView mImage;
	private TextView mName;
	private TextView mPrice;
	private TextView mStyle;
	private TextView mTaste;
	private TextView mStar;
	private TextView mRepertory;
	private TextView mMaterial;
	private TextView mIntroduce;
	private TextView mHot;
	private Button mDeleteBtn;

	/**
	 * The item on display; when the intent carries none it stays null and no field is filled in.
	 */
	private StoreGoods mGoods;

	/**
	 * Request codes for the text-edit screens. onActivityResult treats 11 through 16 as one
	 * contiguous range, so a new text field must use a code inside it, while the style code stays
	 * outside.
	 */
	private final int MODIFY_CODE_NAME = 11;
	private final int MODIFY_CODE_PRICE = 12;
	private final int MODIFY_CODE_TASTE = 13;
	private final int MODIFY_CODE_REPERTORY = 14;
	private final int MODIFY_CODE_MATERIAL = 15;
	private final int MODIFY_CODE_INTRODUCE = 16;
	private final int MODIFY_CODE_STYLE = 1111;
	public final int RESULT_CODE_DEL_GOODS = 999999;

	/**
	 * Temporary file for the photo being processed; each camera, album or crop step points it at a
	 * new file, and a successful image upload clears it.
	 */
	private File mThumbnailFile;
	private File mOriginalFile;

	private UpdatePhoto mUpdatePhoto;
	/**
	 * Appended to a random UUID to name temporary photos, giving names of the form
	 * "<uuid>Image.jpg" under Settings.TEMP_PATH.
	 */
	private static final String PHOTO_TEMP_FILE = "Image.jpg";
	private static final String PHOTO_TEMP_THUMBNAIL = "Thumbnail.jpg";

	private CacheImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail_layout);

		mImageLoader = new CacheImageLoader(this);
		mUpdatePhoto = new UpdatePhoto(this);

		// The item arrives as a Parcelable under the same key that toBack, the edit screens and
		// DeleteGoodsTask use to pass it back.
		mGoods = getIntent().getExtras().getParcelable(
				"INTENT_EXTRA_STOREGOODS");

		// Views must be looked up before initViews and initGoodsData write to them, and the click
		// listeners are attached only after the data is shown.
		findViews();
		initViews();
		if (mGoods != null) {
			initGoodsData(mGoods);
		}
		initClickListener();
	}

	private void findViews() {
		this.mTitleBar = (TitleBar) findViewById(R.id.title_bar);

		this.mImageLayout = (RelativeLayout) findViewById(R.id.goods_image_layout);
		this.mNameLayout = (RelativeLayout) findViewById(R.id.goods_name_layout);
		this.mPriceLayout = (RelativeLayout) findViewById(R.id.goods_price_layout);
		this.mStyleLayout = (RelativeLayout) findViewById(R.id.goods_style_layout);
		this.mTasteLayout = (RelativeLayout) findViewById(R.id.goods_taste_layout);
		this.mRepertoryLayout = (RelativeLayout) findViewById(R.id.goods_repertory_layout);
		this.mMaterialLayout = (RelativeLayout) findViewById(R.id.goods_material_layout);
		this.mIntroduceLayout = (RelativeLayout) findViewById(R.id.goods_introduce_layout);

		this.mImage = (ImageView) findViewById(R.id.goods_image);
		this.mName = (TextView) findViewById(R.id.goods_name);
		this.mPrice = (TextView) findViewById(R.id.goods_price);
		this.mStyle = (TextView) findViewById(R.id.goods_style);
		this.mTaste = (TextView) findViewById(R.id.goods_taste);
		this.mStar = (TextView) findViewById(R.id.goods_star);
		this.mRepertory = (TextView) findViewById(R.id.goods_repertory);
		this.mMaterial = (TextView) findViewById(R.id.goods_material);
		this.mIntroduce = (TextView) findViewById(R.id.goods_introduce);
		this.mHot = (TextView) findViewById(R.id.goods_hot);

		this.mDeleteBtn = (Button) findViewById(R.id.delete_btn);
	}

	private void initViews() {
		this.mTitleBar.setTitle("菜单详情");
		this.mTitleBar.setLeftButton(R.drawable.title_back_icon,
				new OnSingleClickListener() {
					@Override
					public void doOnClick(View v) {
						toBack();
					}
				});
	}

	@Override
	public void onBackPressed() {
		toBack();
	}

	/**
	 * Always finishes with RESULT_OK and the current mGoods, so the caller receives every saved
	 * edit even when the user leaves with the back key. A successful delete uses RESULT_CANCELED
	 * instead, which is how the two endings are told apart.
	 */
	private void toBack() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("INTENT_EXTRA_STOREGOODS", mGoods);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Each view is written only when its value is present, so a missing value leaves whatever text
	 * the view already had. This also holds when the screen is redrawn with a new item after an
	 * update.
	 */
	private void initGoodsData(StoreGoods goods) {
		if (goods.getGoodImage() != null) {
			mImageLoader.loadImage(goods.getGoodImage(), mImage,
					new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							if (bitmap != null) {
								((ImageView) targetView)
										.setImageBitmap(bitmap);
							}
						}
					});
		}
		if (goods.getGoodName() != null) {
			mName.setText(goods.getGoodName());
		}
		// A price of zero or less is not shown, and the view keeps its previous text.
		if (goods.getGoodPrice() > 0) {
			mPrice.setText(CommonUtils.formatDouble(goods.getGoodPrice()) + "元");
		}
		if (goods.getGoodStyle() != null) {
			mStyle.setText(goods.getGoodStyle());
		}
		if (goods.getTaste() != null) {
			mTaste.setText(goods.getTaste());
		}
		if (goods.getGoodsStar() != null) {
			mStar.setText(goods.getGoodsStar());
		}
		if (goods.getRepertory() != null) {
			// Stock is shown with a unit suffix appended to its value.
			mRepertory.setText(goods.getRepertory() + "份");
		}
		if (goods.getMaterial() != null) {
			mMaterial.setText(goods.getMaterial());
		}
		if (goods.getGoodIntro() != null) {
			mIntroduce.setText(goods.getGoodIntro());
		}
		// Only ratings 1, 2 and 3 map to a label; any other value leaves the view unchanged.
		if (goods.getGoodsHot() == 3) {
			mHot.setText("三星级");
		} else if (goods.getGoodsHot() == 2) {
			mHot.setText("二星级");
		} else if (goods.getGoodsHot() == 1) {
			mHot.setText("一星级");
		}
	}

	/**
	 * Each text row opens ModifyTextInfoActivity with the item id, the current value, a title read
	 * from the row's view tag and its own request code. The tag must be set on every row, because
	 * toString is called on it directly. The name is limited to 20, material and introduction to
	 * 140, and price, taste and stock get no limit extra.
	 */
	private void initClickListener() {
		this.mImageLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mUpdatePhoto.getDialog(v);
			}
		});
		this.mNameLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(GoodsDetailActivity.this,
						ModifyTextInfoActivity.class);
				intent.putExtra(
						"INTENT_EXTRA_MODIFY_STYLE",
						10002);
				intent.putExtra("INTENT_EXTRA_MODIFY_ID",
						mGoods.getId());
				intent.putExtra("INTENT_EXTRA_MODIFY_TEXT",
						mGoods.getGoodName());
				intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 20);
				intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", v.getTag()
						.toString());
				// The request code goes both into the extras and into startActivityForResult, so
				// the edit screen knows which field it is editing.
				intent.putExtra("INTENT_EXTRA_MODIFY_CODE",
						MODIFY_CODE_NAME);
				startActivityForResult(intent, MODIFY_CODE_NAME);
			}
		});
		this.mPriceLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(GoodsDetailActivity.this,
						ModifyTextInfoActivity.class);
				intent.putExtra(
						"INTENT_EXTRA_MODIFY_STYLE",
						10002);
				intent.putExtra("INTENT_EXTRA_MODIFY_ID",
						mGoods.getId());
				// The price is passed as formatted text, so the edit screen always works with a
				// string.
				intent.putExtra("INTENT_EXTRA_MODIFY_TEXT",
						CommonUtils.formatDouble(mGoods.getGoodPrice()));
				intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", v.getTag()
						.toString());
				intent.putExtra("INTENT_EXTRA_MODIFY_CODE",
						MODIFY_CODE_PRICE);
				startActivityForResult(intent, MODIFY_CODE_PRICE);
			}
		});
		// The style screen gets no extras. Its returned style name is sent straight to the server
		// in onActivityResult instead of being applied locally.
		this.mStyleLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(GoodsDetailActivity.this,
						ChooseStyleActivity.class);
				startActivityForResult(intent, MODIFY_CODE_STYLE);
			}
		});
		this.mTasteLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(GoodsDetailActivity.this,
						ModifyTextInfoActivity.class);
				intent.putExtra(
						"INTENT_EXTRA_MODIFY_STYLE",
						10002);
				intent.putExtra("INTENT_EXTRA_MODIFY_ID",
						mGoods.getId());
				intent.putExtra("INTENT_EXTRA_MODIFY_TEXT",
						mGoods.getTaste());
				intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", v.getTag()
						.toString());
				intent.putExtra("INTENT_EXTRA_MODIFY_CODE",
						MODIFY_CODE_TASTE);
				startActivityForResult(intent, MODIFY_CODE_TASTE);
			}
		});
		this.mRepertoryLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(GoodsDetailActivity.this,
						ModifyTextInfoActivity.class);
				intent.putExtra(
						"INTENT_EXTRA_MODIFY_STYLE",
						10002);
				intent.putExtra("INTENT_EXTRA_MODIFY_ID",
						mGoods.getId());
				intent.putExtra("INTENT_EXTRA_MODIFY_TEXT",
						mGoods.getRepertory());
				intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", v.getTag()
						.toString());
				intent.putExtra("INTENT_EXTRA_MODIFY_CODE",
						MODIFY_CODE_REPERTORY);
				startActivityForResult(intent, MODIFY_CODE_REPERTORY);
			}
		});
		this.mMaterialLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(GoodsDetailActivity.this,
						ModifyTextInfoActivity.class);
				intent.putExtra(
						"INTENT_EXTRA_MODIFY_STYLE",
						10002);
				intent.putExtra("INTENT_EXTRA_MODIFY_ID",
						mGoods.getId());
				intent.putExtra("INTENT_EXTRA_MODIFY_TEXT",
						mGoods.getMaterial());
				intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", v.getTag()
						.toString());
				intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 140);
				intent.putExtra("INTENT_EXTRA_MODIFY_CODE",
						MODIFY_CODE_MATERIAL);
				startActivityForResult(intent, MODIFY_CODE_MATERIAL);
			}
		});
		this.mIntroduceLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(GoodsDetailActivity.this,
						ModifyTextInfoActivity.class);
				intent.putExtra(
						"INTENT_EXTRA_MODIFY_STYLE",
						10002);
				intent.putExtra("INTENT_EXTRA_MODIFY_ID",
						mGoods.getId());
				intent.putExtra("INTENT_EXTRA_MODIFY_TEXT",
						mGoods.getGoodIntro());
				intent.putExtra("INTENT_EXTRA_MODIFY_TITLE", v.getTag()
						.toString());
				intent.putExtra("INTENT_EXTRA_MODIFY_LIMIT", 140);
				intent.putExtra("INTENT_EXTRA_MODIFY_CODE",
						MODIFY_CODE_INTRODUCE);
				startActivityForResult(intent, MODIFY_CODE_INTRODUCE);
			}
		});
		this.mDeleteBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GoodsDetailActivity.this);
				builder.setTitle("确定删除？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The task receives mGoods as its argument and keeps its own reference, so
						// the item returned on success is the one that was deleted.
						new DeleteGoodsTask().execute(mGoods);
					}
				});
				// The empty listener only lets the button close the dialog without deleting.
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Edit screens return the whole updated item. It replaces mGoods and is redrawn, and a
		// result without that extra keeps the old item.
		if (requestCode >= MODIFY_CODE_NAME
				&& requestCode <= MODIFY_CODE_INTRODUCE && RESULT_OK == resultCode) {
			if (data != null
					&& data.getExtras().getParcelable(
							"INTENT_EXTRA_STOREGOODS") != null) {
				mGoods = data.getExtras().getParcelable(
						"INTENT_EXTRA_STOREGOODS");
				initGoodsData(mGoods);
			}
		}
		if (requestCode == MODIFY_CODE_STYLE && RESULT_OK == resultCode) {
			if (data != null
					&& data.hasExtra("INTENT_EXTRA_STYLE_NAME")) {
				String styleName = data
						.getStringExtra("INTENT_EXTRA_STYLE_NAME");
				// Only the style is sent (no image), and the screen is redrawn only once the
				// server replies with the updated item.
				new UpdateGoodsTask(null, styleName).execute();
			}
		}
		// photo taken with the camera
		if (1001 == requestCode
				&& RESULT_OK == resultCode) {
			// When the camera result carries a "data" extra, the optional "uuid" extra decides the
			// temporary file name. The file is then reloaded through BitmapUtils with 480 and 360
			// as size arguments and saved back over itself.
			if (data != null && data.hasExtra("data")) {
				String uuid = data.getStringExtra("uuid");
				if (uuid != null) { // else the name the photo was asked under
					Constants.PICTURE_TMPURL = uuid + PHOTO_TEMP_FILE;// 图片url;
				}
				mThumbnailFile = new File(Settings.TEMP_PATH,
						Constants.PICTURE_TMPURL);
				Bitmap b = BitmapUtils
						.getBitmapFromFile(mThumbnailFile, 480, 360);
				if (b == null) { // no file written: the camera's own picture
					b = data.getParcelableExtra("data");
				}
				mUpdatePhoto.saveBitmapToFile(b, mThumbnailFile);
			} else {
				// Without extras, the name stored in the static Constants.PICTURE_TMPURL is used,
				// so this branch relies on that value still holding the name set when the photo
				// was requested.
				mThumbnailFile = new File(Settings.TEMP_PATH,
						Constants.PICTURE_TMPURL);
				if (mThumbnailFile.exists()) {
					Bitmap b = BitmapUtils.getBitmapFromFile(mThumbnailFile,
							480, 360);
					mUpdatePhoto.saveBitmapToFile(b, mThumbnailFile);
				}
			}
			// Cropping starts only if a file now exists at that path; otherwise the camera result
			// is dropped without notice.
			if (mThumbnailFile.exists()) {
				mUpdatePhoto.cropPhoto(mThumbnailFile);
			}
		}
		// photo picked from the album
		if (1002 == requestCode
				&& RESULT_OK == resultCode) {
			// The picked Uri is turned into a file path. A "file" Uri uses its path directly, and
			// a "content" Uri reads the MediaStore DATA column of the first row. Any other scheme,
			// an empty cursor or a missing column leaves path null, and the pick is ignored.
			String uuid = UUID.randomUUID().toString();
			Uri uri = data.getData();
			String path = null;
			if ("file".equals(uri.getScheme())) {
				path = uri.getPath();
			} else if ("content".equals(uri.getScheme())) {
				ContentResolver resolver = this.getContentResolver();
				Cursor cursor = resolver.query(uri, null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
						path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
					}
					// The cursor is closed whether or not a path was found.
					cursor.close();
				}
			}
			if (path != null && path.length() > 0) {
				Constants.PICTURE_TMPURL = uuid + PHOTO_TEMP_FILE;// 图片url;
				mThumbnailFile = new File(Settings.TEMP_PATH,
						Constants.PICTURE_TMPURL);
				// The picked image is copied into the temporary directory under a fresh name, so
				// the rescaling and saving that follow never overwrite the user's own file.
				// Cropping starts only if the copy succeeds.
				if (FileUtils.copyFile(new File(path), mThumbnailFile)) {
					Bitmap b = BitmapUtils
							.getBitmapFromFile(mThumbnailFile, 480, 360);
					mUpdatePhoto.saveBitmapToFile(b, mThumbnailFile);
					mUpdatePhoto.cropPhoto(mThumbnailFile);
				}
			}
		}
		// cropped photo
		if (1003 == requestCode
				&& RESULT_OK == resultCode) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The cropped bitmap comes back in the "data" extra. It is saved under a new UUID
				// name and shown at once, before the server replies.
				Bitmap photo = data.getParcelableExtra("data");
				String uuid = UUID.randomUUID().toString();
				mThumbnailFile = new File(Settings.TEMP_PATH, uuid
						+ PHOTO_TEMP_FILE);
				mUpdatePhoto.saveBitmapToFile(photo, mThumbnailFile);
				mImage.setImageBitmap(photo);
				// Only the image is sent; the style argument is null.
				new UpdateGoodsTask(mThumbnailFile, null).execute();
			}
		}
	}

	/**
	 * Deletes the item on the server behind a progress dialog. Result code 1 counts as success and
	 * closes the screen, and the server's message is shown whether or not it succeeded.
	 */
	private class DeleteGoodsTask extends AsyncTask<StoreGoods, Void, BaseResult> {

		private ProgressDialog progressDialog;

		/**
		 * Shadows the activity's mGoods and is set from the execute argument in doInBackground.
		 */
		private StoreGoods mGoods;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(GoodsDetailActivity.this);
			progressDialog.setMessage(getString(R.string.handling));
			progressDialog.show();
		}

		@Override
		protected BaseResult doInBackground(StoreGoods... params) {
			// Only the first argument is used.
			mGoods = params[0];
			JSONAccessor access = new JSONAccessor(GoodsDetailActivity.this,
					1);
			DeleteGoodsParam param = new DeleteGoodsParam();
			param.setAction("DeleteGoods");
			param.setGoodsId(mGoods.getId());
			return access.execute(
					"http://203.0.113.10/weixinOrder/StoreServlet", param,
					BaseResult.class);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result != null) {
				if (result.getCode() == 1) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelable("INTENT_EXTRA_STOREGOODS",
							mGoods);
					intent.putExtras(bundle);
					// RESULT_CANCELED with the deleted item tells the caller this ending is a
					// deletion, unlike the RESULT_OK that toBack sends.
					setResult(RESULT_CANCELED, intent);
					finish();
				}
				Toast.makeText(GoodsDetailActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
			} else {
				// A null result is reported as a network error and the screen stays open.
				Toast.makeText(GoodsDetailActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends either a new image or a new style for the current item, with the unused one passed as
	 * null. On success the server's copy of the item replaces mGoods and the screen is redrawn.
	 */
	private class UpdateGoodsTask extends
			AsyncTask<Void, Void, UpdateGoodsResult> {
		private File mImageFile;
		private String mStyle;
		private ProgressDialog progressDialog;

		public UpdateGoodsTask(File image, String style) {
			this.mImageFile = image;
			this.mStyle = style;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(GoodsDetailActivity.this);
			progressDialog.setMessage(getString(R.string.handling));
			progressDialog.show();
		}

		@Override
		protected UpdateGoodsResult doInBackground(Void... params) {
			JSONAccessor access = new JSONAccessor(GoodsDetailActivity.this,
					3);
			UpdateGoodsParam param = new UpdateGoodsParam();
			param.setAction("UpdateGoods");
			param.setGoodsId(mGoods.getId());
			if (mImage != null) {
				param.setGoodImage(mImageFile);
			}
			// The style is set only when given, so a photo upload never sends a style.
			if (mStyle != null) {
				param.setGoodStyle(mStyle);
			}
			return access.execute(
					"http://203.0.113.10/weixinOrder/StoreServlet", param,
					UpdateGoodsResult.class);
		}

		@Override
		protected void onPostExecute(UpdateGoodsResult result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result != null) {
				if (result.getCode() == 1) {
					// The returned item becomes mGoods, so later edits and toBack work with the
					// server's version.
					mGoods = result.getStoreGoods();
					initGoodsData(mGoods);
					// After an image upload succeeds, the temporary file references are cleared so
					// the next photo starts fresh.
					if (mImageFile != null) {
						mOriginalFile = null;
						mThumbnailFile = null;
					}
				}
				Toast.makeText(GoodsDetailActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
			} else {
				// On a null result mGoods keeps its old value; any photo already shown from the
				// crop step stays on screen.
				Toast.makeText(GoodsDetailActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
