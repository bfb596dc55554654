package com.wechat.order.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.wechat.order.R;

/**
 * New-order alert: plays R.raw.order_ring in a loop while it runs.
 */
public class OrderService extends Service {

	private MediaPlayer mPlayer;

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayer = MediaPlayer.create(this, R.raw.order_ring);
		if (mPlayer != null) {
			mPlayer.setLooping(true);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mPlayer != null && !mPlayer.isPlaying()) {
			mPlayer.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
