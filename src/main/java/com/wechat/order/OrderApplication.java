/*
 * Sets up process-wide state when the app starts and offers app-level actions. onCreate loads the
 * saved user and store into static fields and takes the store's discounts, or an empty list. It
 * then creates the map manager and records screen size, status bar height and a temp folder in
 * Settings, so later code can read these statics. finish closes every registered screen and stops
 * both services. updateApk runs one DownloadApkTask at a time: onPreExecute posts a progress
 * notification, doInBackground streams the file, onProgressUpdate refreshes the notification, and
 * onPostExecute clears the task and opens the installer or shows a toast.
 */
package com.wechat.order;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.wechat.order.common.Settings;
import com.wechat.order.data.StoreDiscounts;
import com.wechat.order.data.StoreInfo;
import com.wechat.order.data.UserInfo;
import com.wechat.order.service.OrderService;
import com.wechat.order.service.PollingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: at start it loads the saved user and shop, creates the map manager and fills
 * common.Settings; it keeps the list of open screens (to close them all) and downloads app
 * updates with a progress notification.
 */
public class OrderApplication extends Application {

	private static final String CHANNEL_ID = "app_update";
	private static final int NOTIFICATION_ID = 1;

	/**
	 * Screens to be finished by clearActivityList; created empty in onCreate, so it is null before
	 * the application has started.
	 */
	public static List<Activity> mActivityList;

	public static UserInfo mUserInfo;

	public static StoreInfo mStoreInfo;

	public static List<StoreDiscounts> mStoreDiscounts;

	public static BMapManager mBMapManager;

	/** The running APK download, null when none runs. */
	public static DownloadApkTask mUpdateTask;

	@Override
	public void onCreate() {
		super.onCreate();
		mActivityList = new ArrayList<Activity>();
		mUserInfo = new UserInfo(this);
		mStoreInfo = new StoreInfo(this);
		// Falls back to an empty list so mStoreDiscounts is not null after start-up, even when no
		// store was saved or the saved one had no discounts.
		mStoreDiscounts = mStoreInfo.getStoreDiscounts() != null ? mStoreInfo.getStoreDiscounts()
				: new ArrayList<StoreDiscounts>();
		mBMapManager = new BMapManager(this);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		Settings.DISPLAY_WIDTH = dm.widthPixels;
		Settings.DISPLAY_HEIGHT = dm.heightPixels;
		// Looks up the platform's status bar dimension by name; an id of 0 means it was not found,
		// and the height is then taken as 0.
		int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		Settings.STATUS_BAR_HEIGHT = statusBarId > 0
				? getResources().getDimensionPixelSize(statusBarId) : 0;
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is used then; mkdirs' result is ignored, so an existing folder is fine.
		File cacheDir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		File temp = new File(cacheDir, "temp");
		temp.mkdirs();
		Settings.TEMP_PATH = temp.getPath();
	}

	/** Finishes every open screen. */
	public static void clearActivityList() {
		// Iterates over a copy so that finishing an activity may change mActivityList without
		// breaking the loop; screens already finishing are skipped.
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivityList.clear();
	}

	/** Leaves the app: closes every screen and stops the ring and the order polling. */
	public void finish() {
		clearActivityList();
		stopService(new Intent(this, OrderService.class));
		stopService(new Intent(this, PollingService.class));
	}

	/** Downloads the APK at url with a progress notification, then opens the installer on it. */
	public void updateApk(String url) {
		// While a download runs, mUpdateTask stays non-null until onPostExecute, so a second call
		// with another url is dropped, not queued.
		if (mUpdateTask != null) {
			return;
		}
		mUpdateTask = new DownloadApkTask();
		mUpdateTask.execute(url);
	}

	public class DownloadApkTask extends AsyncTask<String, Integer, File> {

		private NotificationManager mManager;
		private Notification.Builder mBuilder;
		private RemoteViews mViews;

		@Override
		protected void onPreExecute() {
			mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// From Android O a notification needs a channel; creating one again with the same id
			// only updates it, so each download may call this.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						getString(R.string.update_title), NotificationManager.IMPORTANCE_LOW));
				mBuilder = new Notification.Builder(OrderApplication.this, CHANNEL_ID);
			} else {
				mBuilder = new Notification.Builder(OrderApplication.this);
			}
			mViews = new RemoteViews(getPackageName(), R.layout.app_download_notification);
			// setOngoing keeps the notification from being swiped away during the download;
			// setContent uses the custom layout that showProgress updates.
			mBuilder.setSmallIcon(R.drawable.ic_launcher)
					.setTicker(getString(R.string.update_title))
					.setContent(mViews)
					.setOngoing(true);
			showProgress(0);
		}

		@Override
		protected File doInBackground(String... params) {
			// The file goes to update.apk in the app's external files folder, or internal files
			// when that is null, so each download overwrites the previous one.
			File dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
			File file = new File(dir, "update.apk");
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(params[0]).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// getContentLength is -1 when the server sends no length; then no progress is
				// published and the bar stays at 0%.
				int length = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int done = 0;
				int percent = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// Publishes only when the whole percent rises, so there are at most 100
					// updates; the long arithmetic keeps done * 100 from overflowing an int past
					// about 21 MB. Example: length 2,000,000 and done 30,000 give 1, which is
					// published; done 35,000 still gives 1, which is skipped.
					if (length > 0 && done * 100L / length > percent) {
						percent = (int) (done * 100L / length);
						publishProgress(percent);
					}
				}
				out.close();
				in.close();
				return file;
			} catch (Exception e) {
				file.delete();
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			showProgress(values[0]);
		}

		/**
		 * Re-posts under the same NOTIFICATION_ID, which replaces the shown notification instead
		 * of adding another.
		 */
		private void showProgress(int percent) {
			mViews.setTextViewText(R.id.update_notification_progresstext, percent + "%");
			mViews.setProgressBar(R.id.update_notification_progressbar, 100, percent, false);
			mManager.notify(NOTIFICATION_ID, mBuilder.build());
		}

		@Override
		protected void onPostExecute(File file) {
			// Cleared first so updateApk accepts a new download, even after a failure.
			mUpdateTask = null;
			mManager.cancel(NOTIFICATION_ID);
			if (file == null) {
				Toast.makeText(OrderApplication.this, "下载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The APK MIME type routes the file to the package installer; NEW_TASK is needed
			// because the Application context is not an Activity.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
