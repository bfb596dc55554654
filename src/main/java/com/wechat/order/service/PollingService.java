package com.wechat.order.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.wechat.order.OrderApplication;
import com.wechat.order.activity.HomeActivity;
import com.wechat.order.net.data.GetOrderCountParam;
import com.wechat.order.net.data.GetOrderCountResult;

/**
 * Asks the backend every 5 seconds how many new orders the signed-in shop has, and sends the
 * "INTENT_ACTION_NEW_ORDER" broadcast once per order that is new since the last look (HomeActivity
 * raises its badge and rings, OrderFragment reloads). Stops itself when no one is signed in.
 */
public class PollingService extends Service {

	static final long INTERVAL = 5000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private boolean mRunning;
	private boolean mBusy;

	/** The new-order count of the last answer, so the same orders are not announced again. */
	private int mLastCount;
	private String mLastStoreId;

	private final Runnable mPoll = new Runnable() {

		@Override
		public void run() {
			poll();
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!mRunning) {
			mRunning = true;
			mHandler.post(mPoll);
		}
		return START_STICKY;
	}

	private void poll() {
		String userId = OrderApplication.mUserInfo.getUserId();
		String storeId = OrderApplication.mStoreInfo.getId();
		if (userId == null || userId.length() == 0 || storeId == null || storeId.length() == 0) {
			stopSelf();
			return;
		}
		if (!mBusy) {
			mBusy = true;
			new CountTask(storeId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		mHandler.postDelayed(mPoll, INTERVAL);
	}

	/**
	 * How many new-order broadcasts a count from the backend calls for: the orders beyond both
	 * what the home screen already counts (its receiver adds one per broadcast) and the count
	 * this service saw last.
	 */
	static int newOrders(int count, int homeCount, int lastCount) {
		return Math.max(0, count - Math.max(homeCount, lastCount));
	}

	private class CountTask extends AsyncTask<Void, Void, GetOrderCountResult> {

		private final String mStoreId;

		CountTask(String storeId) {
			mStoreId = storeId;
		}

		@Override
		protected GetOrderCountResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(PollingService.this, 1);
			GetOrderCountParam param = new GetOrderCountParam();
			param.setAction("GetOrderCount");
			param.setStoreId(mStoreId);
			return accessor.execute("http://203.0.113.15/weixinOrder/OrderServlet", param,
					GetOrderCountResult.class);
		}

		@Override
		protected void onPostExecute(GetOrderCountResult result) {
			mBusy = false;
			if (!mRunning || result == null || result.getCode() != 1) {
				return;
			}
			if (!mStoreId.equals(mLastStoreId)) {
				mLastStoreId = mStoreId;
				mLastCount = 0;
			}
			int n = newOrders(result.getCount(), HomeActivity.mOrderCount, mLastCount);
			mLastCount = result.getCount();
			for (int i = 0; i < n; i++) {
				sendBroadcast(new Intent("INTENT_ACTION_NEW_ORDER"));
			}
		}
	}

	@Override
	public void onDestroy() {
		mRunning = false;
		mHandler.removeCallbacks(mPoll);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
