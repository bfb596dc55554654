/*
 * Lets the user replace the shop's images by tapping a picture slot, picking camera or gallery in
 * a chooser dialog, cropping the picture to 320x160, and uploading it. A slot click records
 * mPicNum and opens getDialog. The camera result (1001) or gallery result (1002) is downscaled and
 * rewritten as a JPEG under Settings.TEMP_PATH, and cropPhoto(File) then starts the crop activity
 * (1003). Its returned bitmap is saved into mFileOne or mFileTwo and shown in the slot. The static
 * Constants.PICTURE_TMPURL carries the temp file name from launching the camera to handling its
 * result. The done button runs UpdateStoreInfoTask, which uploads the chosen files and, on
 * success, replaces OrderApplication.mStoreInfo and closes the screen.
 */
package com.wechat.order.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.BitmapUtils;
import com.daoshun.lib.util.FileUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.common.Constants;
import com.wechat.order.common.Settings;
import com.wechat.order.net.data.UpdateStoreInfoParam;
import com.wechat.order.net.data.UpdateStoreInfoResult;
import com.wechat.order.util.CacheImageLoader;
import com.wechat.order.util.ImageLoader;
import com.wechat.order.view.TitleBar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ShopPicActivity extends BaseActivity {

	/**
	 * Suffix appended to a random UUID for every temp file, so each capture, copy and crop writes
	 * its own file.
	 */
	private static final String		PHOTO_TEMP_FILE	= "Image.jpg";
	private CacheImageLoader		mImageLoader;
	private UpdateStoreInfoTask		mUpdateStoreInfoTask;
	private TitleBar				mTitleBar;
	private ImageView				mPicOne;
	private ImageView				mPicTwo;
	private ImageView				mPicThree;
	private Dialog					mDialog;
	/**
	 * Working copy between capture or pick and crop; it is rescaled and rewritten in place before
	 * being handed to the crop activity.
	 */
	private File					mThumbnailFile;
	/**
	 * Stays null until a crop for slot 1 returns; a non-null value both marks the slot as changed
	 * and is the file that gets uploaded.
	 */
	private File					mFileOne;
	private File					mFileTwo;
	private File					mFileThree;
	/**
	 * Slot (1 to 3) that the pending camera, gallery and crop sequence belongs to; set on click
	 * and read only when the crop result arrives.
	 */
	private int						mPicNum;
	private String					mShopId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_pic_layout);
		mImageLoader = new CacheImageLoader(this);
		findViews();
		initVews();
		mShopId = getIntent().getStringExtra("shopid");
	}

	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mPicOne = (ImageView) findViewById(R.id.pic_one);
		mPicTwo = (ImageView) findViewById(R.id.pic_two);
		mPicThree = (ImageView) findViewById(R.id.pic_three);
	}

	private void initVews() {
		// 标题
		mTitleBar.setTitle("店铺导图");
		mTitleBar.setLeftButton(R.drawable.title_back_icon, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();

			}
		});
		mTitleBar.setRightDoneButton(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Only newly cropped files count; if neither slot was replaced, done just closes
				// without any network call.
				if (mFileOne != null || mFileTwo != null) {
					mUpdateStoreInfoTask = new UpdateStoreInfoTask();
					mUpdateStoreInfoTask.execute();
				} else {
					finish();
				}
			}
		});

		// Current images come from the cached store info; a null or empty URL leaves the layout's
		// default image in place.
		if (OrderApplication.mStoreInfo.getImage1() != null && !OrderApplication.mStoreInfo.getImage1().equals("")) {
			mImageLoader.loadImage(OrderApplication.mStoreInfo.getImage1(), mPicOne, new ImageLoader.OnLoadListener() {

				@Override
				public void onLoad(Bitmap bmp, View view) {
					// A failed load yields null and keeps whatever the view already shows.
					if (bmp != null) {
						((ImageView) view).setImageBitmap(bmp);
					}
				}
			});
		}
		if (OrderApplication.mStoreInfo.getImage2() != null && !OrderApplication.mStoreInfo.getImage2().equals("")) {
			mImageLoader.loadImage(OrderApplication.mStoreInfo.getImage2(), mPicTwo, new ImageLoader.OnLoadListener() {

				@Override
				public void onLoad(Bitmap bmp, View view) {
					if (bmp != null) {
						((ImageView) view).setImageBitmap(bmp);
					}
				}
			});
		}
		mPicOne.setOnClickListener(new MyOnClickListener());
		mPicTwo.setOnClickListener(new MyOnClickListener());
		mPicThree.setOnClickListener(new MyOnClickListener());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 摄像头
		if (1001 == requestCode && RESULT_OK == resultCode) {
			if (data != null && data.hasExtra("data")) {
				String uuid = data.getStringExtra("uuid");
				if (uuid != null) { // else the name the photo was asked under
					Constants.PICTURE_TMPURL = uuid + PHOTO_TEMP_FILE;
				}
				mThumbnailFile = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
				// Decoding with 480 and 360 bounds and saving back over the same file gives the
				// crop activity a smaller JPEG than the full camera photo.
				Bitmap bitmap = BitmapUtils.getBitmapFromFile(mThumbnailFile, 480, 360);
				if (bitmap == null) { // no file written: the camera's own picture
					bitmap = data.getParcelableExtra("data");
				}
				saveBitmapToFile(bitmap, mThumbnailFile); // 保存到本地
			} else {
				mThumbnailFile = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
				if (mThumbnailFile.exists()) {
					Bitmap bitmap = BitmapUtils.getBitmapFromFile(mThumbnailFile, 480, 360);
					saveBitmapToFile(bitmap, mThumbnailFile); // 保存到本地
				}
			}
			// Crop starts only if a file ended up on disk; otherwise the camera result is dropped
			// without a message.
			if (mThumbnailFile.exists()) {
				cropPhoto(mThumbnailFile);
			}

		}
		// 相册
		if (1002 == requestCode && RESULT_OK == resultCode) {
			// A fresh uuid names the gallery copy so it never collides with an earlier camera or
			// gallery temp file.
			String uuid = UUID.randomUUID().toString();
			String filePath = null;
			// A file: URI gives the path directly, and a content: URI is resolved through the
			// MediaStore DATA column; any other scheme or a missing column leaves filePath null
			// and nothing further happens.
			Uri uri = data.getData();
			if ("file".equals(uri.getScheme())) {
				filePath = uri.getPath();
			} else if ("content".equals(uri.getScheme())) {
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA) >= 0) {
						filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					}
					cursor.close();
				}
			}
			if (filePath != null && filePath.length() > 0) {
				// 复制图片
				Constants.PICTURE_TMPURL = uuid + PHOTO_TEMP_FILE;
				mThumbnailFile = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
				// Copying first means the rescale and rewrite act on the copy, never on the
				// gallery's own file.
				if (FileUtils.copyFile(new File(filePath), mThumbnailFile)) {
					// 截取图片
					Bitmap bitmap = BitmapUtils.getBitmapFromFile(mThumbnailFile, 480, 360);
					saveBitmapToFile(bitmap, mThumbnailFile); // 保存到本地
					cropPhoto(mThumbnailFile);
				}
			}

		}
		// 裁剪
		if (1003 == requestCode && RESULT_OK == resultCode) {
			// Because return-data is true, the crop activity hands back the cropped bitmap in the
			// "data" extra rather than a file.
			final Bundle extras = data.getExtras();
			// 获取已截取好的位图，也可以直接在intent中获取
			if (extras != null) {
				Bitmap photo = data.getParcelableExtra("data");
				String uuid = UUID.randomUUID().toString();
				// Each crop gets a new uuid file, so cropping the same slot twice replaces the
				// field's file but leaves the previous one on disk.
				switch (mPicNum) {
				case 1:
					mFileOne = new File(Settings.TEMP_PATH, uuid + PHOTO_TEMP_FILE);
					saveBitmapToFile(photo, mFileOne); // 保存到本地
					mPicOne.setImageBitmap(photo);
					break;
				case 2:
					mFileTwo = new File(Settings.TEMP_PATH, uuid + PHOTO_TEMP_FILE);
					saveBitmapToFile(photo, mFileTwo); // 保存到本地
					mPicTwo.setImageBitmap(photo);
					break;
				case 3:
					break;
				}
			}

		}
	}

	/**
	 * The tapped slot is made unclickable while the chooser is open so repeated taps don't stack
	 * dialogs; the dismiss listener and every button set it clickable again.
	 */
	public void getDialog(final View view) {
		view.setClickable(false);
		mDialog = new Dialog(this, R.style.my_dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.photo_dialog);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				view.setClickable(true);
			}
		});

		// Sizes the dialog window to the full screen width and the screen height less the status
		// bar.
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = Settings.DISPLAY_WIDTH;
		lp.height = Settings.DISPLAY_HEIGHT - Settings.STATUS_BAR_HEIGHT;

		FrameLayout photograph = (FrameLayout) mDialog.findViewById(R.id.photograph);
		FrameLayout album = (FrameLayout) mDialog.findViewById(R.id.album);
		FrameLayout celan = (FrameLayout) mDialog.findViewById(R.id.celan);
		photograph.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				view.setClickable(true);
				mDialog.dismiss();
				mDialog = null;
				String uuid = UUID.randomUUID().toString(); // 拍摄不一定会保存照片，需保证文件名唯一
				// Storing the name in the shared static lets onActivityResult rebuild the same
				// path, since the camera result may not report where it wrote.
				Constants.PICTURE_TMPURL = uuid + PHOTO_TEMP_FILE;
				File thumbnailFile = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its full-size photo straight to this file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(thumbnailFile));
				startActivityForResult(intent, 1001);

			}
		});
		album.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				view.setClickable(true);
				mDialog.dismiss();
				mDialog = null;
				// Opens the external image gallery for a single pick; the chosen item comes back
				// under request code 1002.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1002);

			}
		});
		celan.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				view.setClickable(true);
				mDialog.dismiss();
				mDialog = null;
			}
		});
		mDialog.show();

	}

	/** 从原图直接截取 */
	public void cropPhoto(Bitmap bmp) {
		// Sends the bitmap itself in the extras instead of a URI; box ratio, output size and
		// request code match the file variant.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("data", bmp);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是裁剪框宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		// 320x160 matches the 2:1 crop box, so the returned bitmap keeps the box's proportions.
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1003);
	}

	/** 从缩略图中截取 */
	public void cropPhoto(File file) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The crop activity reads the image from this file URI.
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是裁剪框宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1003);
	}

	/**
	 * Compresses the bitmap as JPEG at quality 80 into a ".tmp" file in TEMP_PATH, then renames it
	 * onto picFile, so picFile appears only once writing has finished. It returns true only when
	 * the rename succeeds; an IOException is printed and gives false. picFile is deleted before
	 * writing, so callers that decoded the bitmap from picFile must have it in memory first, as
	 * every caller here does.
	 */
	public boolean saveBitmapToFile(Bitmap bitmap, File picFile) {
		boolean flag = false;
		BufferedOutputStream bos = null;
		try {
			// The temp name is derived from picFile's name plus ".tmp" and always sits in
			// TEMP_PATH, whatever directory picFile is in.
			File tempPicFile = new File(Settings.TEMP_PATH, FileUtils.getFileNameByPath(picFile.getPath()) + ".tmp");
			tempPicFile.delete();
			picFile.delete();
			tempPicFile.getParentFile().mkdirs();
			tempPicFile.createNewFile();
			bos = new BufferedOutputStream(new FileOutputStream(tempPicFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			// Clearing bos after the explicit close stops the finally block from closing it a
			// second time.
			bos = null;
			flag = tempPicFile.renameTo(picFile);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * One listener class serves all three slots, telling them apart by view id.
	 */
	private class MyOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pic_one:
				mPicNum = 1;
				break;
			case R.id.pic_two:
				mPicNum = 2;
				break;
			case R.id.pic_three:
				mPicNum = 3;
				break;
			default:
				break;
			}
			// The chooser opens for any view; with an unknown id, mPicNum keeps the slot from the
			// previous click.
			getDialog(v);
		}
	}

	/**
	 * Ignores any execute() arguments and builds its request from the activity's fields;
	 * mUpdateStoreInfoTask holds the running instance.
	 */
	private class UpdateStoreInfoTask extends AsyncTask<UpdateStoreInfoParam, Void, UpdateStoreInfoResult> {

		ProgressDialog	progressDialog;
		JSONAccessor	accessor;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ShopPicActivity.this);
			progressDialog.setMessage(getString(R.string.handling));
			progressDialog.setCanceledOnTouchOutside(false);
			// Back cancels the upload, while touches outside are ignored; cancelling calls Stop on
			// the running task.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mUpdateStoreInfoTask != null) {
						mUpdateStoreInfoTask.Stop();
					}
				}
			});
			progressDialog.show();
		}

		@Override
		protected UpdateStoreInfoResult doInBackground(UpdateStoreInfoParam... params) {
			accessor = new JSONAccessor(ShopPicActivity.this, 3);

			UpdateStoreInfoParam param = new UpdateStoreInfoParam();
			param.setAction("UpdateStoreInfo");
			param.setStoreId(mShopId);
			// Only slots with a new file are attached, so unchanged images are not sent again.
			if (mFileOne != null) {
				param.setImage1(mFileOne);
			}
			if (mFileTwo != null) {
				param.setImage2(mFileTwo);
			}

			// The response is parsed into UpdateStoreInfoResult; a null result is reported as a
			// network error in onPostExecute.
			return accessor.execute("http://203.0.113.15/weixinOrder/StoreServlet", param, UpdateStoreInfoResult.class);
		}

		@Override
		protected void onPostExecute(UpdateStoreInfoResult result) {
			progressDialog.dismiss();
			// Clearing the field lets a later done tap start a fresh task.
			mUpdateStoreInfoTask = null;
			if (result != null) {
				// Code 1 means success: the cached store info is deleted and replaced by the
				// server's copy before the screen closes, and any other code shows the server's
				// message.
				if (result.getCode() == 1) {
					OrderApplication.mStoreInfo.delStoreInfo();
					OrderApplication.mStoreInfo.saveStoreInfo(result.getStoreInfo());
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					finish();
				} else {
					Toast.makeText(ShopPicActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ShopPicActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Called from the progress dialog's cancel; cancel(true) may interrupt the background
		 * thread, and a cancelled AsyncTask skips onPostExecute, so the field is cleared here
		 * instead.
		 */
		protected void Stop() {
			mUpdateStoreInfoTask.cancel(true);
			mUpdateStoreInfoTask = null;

		}

	}
}
