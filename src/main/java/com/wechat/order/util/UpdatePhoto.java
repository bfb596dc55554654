package com.wechat.order.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.wechat.order.R;
import com.wechat.order.common.Constants;
import com.wechat.order.common.Settings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Photo picking for a screen: the camera / album / cancel dialog (results 1001 camera, written to
 * Settings.TEMP_PATH/Constants.PICTURE_TMPURL, the name also kept as "imgurl" in the preferences
 * "img"; 1002 album), square cropping (1003, the bitmap in
 * the "data" extra) and saving a bitmap as JPEG. Results come back to the activity's
 * onActivityResult.
 */
public class UpdatePhoto {

	private static final String PHOTO_TEMP_FILE = "Image.jpg";

	private final Activity mActivity;

	private Dialog mDialog;

	public UpdatePhoto(Activity activity) {
		mActivity = activity;
	}

	/** Shows the photo dialog; the clicked view stays unclickable while it is open. */
	public void getDialog(final View view) {
		view.setClickable(false);
		mDialog = new Dialog(mActivity, R.style.my_dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.photo_dialog);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				view.setClickable(true);
			}
		});
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = Settings.DISPLAY_WIDTH;
		lp.height = Settings.DISPLAY_HEIGHT - Settings.STATUS_BAR_HEIGHT;

		mDialog.findViewById(R.id.photograph).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// the camera does not always save a photo, so each shot gets a new name
				Constants.PICTURE_TMPURL = UUID.randomUUID().toString() + PHOTO_TEMP_FILE;
				// RegistShopActivity reads the name back from here when the camera returns no data
				mActivity.getSharedPreferences("img", Activity.MODE_PRIVATE).edit()
						.putString("imgurl", Constants.PICTURE_TMPURL).commit();
				new File(Settings.TEMP_PATH).mkdirs();
				File tempFile = new File(Settings.TEMP_PATH, Constants.PICTURE_TMPURL);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				mActivity.startActivityForResult(intent, 1001);
			}
		});
		mDialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				mActivity.startActivityForResult(intent, 1002);
			}
		});
		mDialog.findViewById(R.id.celan).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mDialog.show();
	}

	private void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/** Asks the system cropper for a 160x160 square of the file, returned as the "data" extra. */
	public void cropPhoto(File file) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		mActivity.startActivityForResult(intent, 1003);
	}

	/**
	 * Saves the bitmap as JPEG (quality 80) over the file, through a ".tmp" file beside it.
	 * Returns false when there is no bitmap or it cannot be written.
	 */
	public boolean saveBitmapToFile(Bitmap bitmap, File file) {
		if (bitmap == null) {
			return false;
		}
		BufferedOutputStream os = null;
		try {
			File tmp = new File(file.getPath() + ".tmp");
			tmp.delete();
			file.delete();
			tmp.getParentFile().mkdirs();
			os = new BufferedOutputStream(new FileOutputStream(tmp));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
			os.flush();
			os.close();
			os = null;
			return tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
