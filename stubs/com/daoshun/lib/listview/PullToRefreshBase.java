// Small replacement of the maker's in-house pull-to-refresh list (com.daoshun.lib), written from the app's callers.
package com.daoshun.lib.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout holding a scrollable view that fills it. Dragging down by more than 60dp while the
 * view is at its top, and letting go, refreshes (onPullDownToRefresh) when the mode allows pulling from
 * the start; dragging up at its end does the same with onPullUpToRefresh. A small header (built here,
 * placed by the subclass) shows the pull state and the last-updated label while pulling or refreshing.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	static final String TEXT_PULL = "下拉刷新";
	static final String TEXT_RELEASE = "松开刷新";
	static final String TEXT_REFRESHING = "正在刷新…";

	private final T mRefreshableView;
	private final LinearLayout mHeader;
	private final TextView mStateText;
	private final TextView mLabelText;
	private final int mPullDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private float mDownY;
	private boolean mDownAtStart, mDownAtEnd;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(VERTICAL);
		mHeader.setGravity(Gravity.CENTER_HORIZONTAL);
		mStateText = new TextView(context);
		mLabelText = new TextView(context);
		mStateText.setText(TEXT_PULL);
		mHeader.addView(mStateText);
		mHeader.addView(mLabelText);
		showHeader(false);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Creates the view that is pulled; called once from the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its very first row at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the view shows its very last row completely. */
	protected abstract boolean isReadyForPullEnd();

	/** The header row (state text and last-updated label) for the subclass to place in its view. */
	protected View getHeaderLayout() {
		return mHeader;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mLabelText.setText(label == null ? "" : "最后更新：" + label);
			}
		};
	}

	public Mode getMode() {
		return mMode;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void setRefreshing() {
		setRefreshing(true);
	}

	/** Starts a refresh from the start (as if pulled down) unless one is running or the mode forbids it. */
	public void setRefreshing(boolean doScroll) {
		if (!mRefreshing && mMode.allowsStart()) {
			startRefresh(true);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mStateText.setText(TEXT_PULL);
		showHeader(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDownAtStart = !mRefreshing && mMode.allowsStart() && isReadyForPullStart();
			mDownAtEnd = !mRefreshing && mMode.allowsEnd() && isReadyForPullEnd();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownAtStart && ev.getY() - mDownY > 0) {
				mStateText.setText(ev.getY() - mDownY > mPullDistance ? TEXT_RELEASE : TEXT_PULL);
				showHeader(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			if (mDownAtStart && dy > mPullDistance) {
				startRefresh(true);
			} else if (mDownAtEnd && -dy > mPullDistance) {
				startRefresh(false);
			} else if (!mRefreshing) {
				showHeader(false);
			}
			mDownAtStart = mDownAtEnd = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!mRefreshing) {
				showHeader(false);
			}
			mDownAtStart = mDownAtEnd = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		mStateText.setText(TEXT_REFRESHING);
		showHeader(fromStart);
		if (mListener != null) {
			if (fromStart) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}

	private void showHeader(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		mStateText.setVisibility(visibility);
		mLabelText.setVisibility(visibility);
	}
}
