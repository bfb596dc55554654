// Small replacement of the maker's in-house click listener (com.daoshun.lib), written from the app's callers.
package com.daoshun.lib.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a click coming less than 500 ms after the last one it let through
 * (the first click always passes), so a double tap does not run an action twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
	private static final long MIN_INTERVAL = 500;
	private boolean mClicked;
	private long mLastClick;

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (mClicked && now - mLastClick < MIN_INTERVAL) {
			return;
		}
		mClicked = true;
		mLastClick = now;
		doOnClick(v);
	}

	public abstract void doOnClick(View v);
}
