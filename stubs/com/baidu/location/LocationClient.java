// Stand-in for the Baidu location SDK (4.x API) written from the app's callers: lets the app run without it.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Location device stand-in. While started it reports, on the main thread, the position given by the
 * system property "baidu.location" ("lat,lon"), or a null location (no fix) when the property is unset
 * or unreadable. start() and requestLocation() each ask for one report; requests made while one is
 * pending give a single report, and nothing is reported after stop().
 */
public class LocationClient {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;
	private boolean mPending;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Ignored here, so reports come only on request; the SDK applies the option, including a scan
	 * span for repeated reports.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mStarted = true;
		report();
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** 0 when a report was asked for, 6 when the client is not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 6;
		}
		report();
		return 0;
	}

	private void report() {
		if (mPending) {
			return;
		}
		mPending = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPending = false;
				if (!mStarted) {
					return;
				}
				BDLocation location = currentLocation();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private static BDLocation currentLocation() {
		String value = System.getProperty("baidu.location");
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",");
		try {
			return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}
}
