// Small replacement of the maker's in-house pull-to-refresh list (com.daoshun.lib), written from the app's callers.
package com.daoshun.lib.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView whose first row is the pull header (not clickable), so list
 * positions are one more than the adapter's.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		list.addHeaderView(getHeaderLayout(), null, false);
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		if (list.getChildCount() == 0) {
			return true;
		}
		// the header has no height while hidden, so the first row may be the first child shown
		return list.getFirstVisiblePosition() <= list.getHeaderViewsCount() && list.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int count = list.getChildCount();
		if (count == 0 || list.getAdapter() == null) {
			return true;
		}
		View last = list.getChildAt(count - 1);
		return list.getLastVisiblePosition() == list.getAdapter().getCount() - 1
				&& last.getBottom() <= list.getHeight();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
