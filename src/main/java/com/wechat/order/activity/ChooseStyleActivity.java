/*
 * Shows the current store's goods styles in a pull-to-refresh list and returns the tapped style's
 * name to the caller. onCreate puts the list into its refreshing state, and each pull-down starts
 * a new GetGoodsStyleListTask. A successful result refills mStyleList, which StyleAdapter reads,
 * and resizes the list view to fit its rows. Tapping a row puts the style name in the result
 * intent under INTENT_EXTRA_STYLE_NAME with RESULT_OK and finishes the activity.
 */
package com.wechat.order.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.listview.PullToRefreshBase;
import com.daoshun.lib.listview.PullToRefreshListView;
import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.data.GoodsStyle;
import com.wechat.order.net.data.GetStyleListParam;
import com.wechat.order.net.data.GetStyleListResult;
import com.wechat.order.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ChooseStyleActivity extends BaseActivity {
	private TitleBar mTitleBar;
	private PullToRefreshListView mListView;
	private StyleAdapter mStyleAdapter;
	/**
	 * Backing data for StyleAdapter. It is refilled in place, so the adapter always reads the same
	 * list object.
	 */
	private List<GoodsStyle> mStyleList = new ArrayList<GoodsStyle>();
	private TextView mStoreNameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_style_layout);
		findViews();
		initVews();
		// Called after initVews, so the refresh listener and adapter are already attached.
		mListView.setRefreshing(true);
	}

	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mListView = (PullToRefreshListView) findViewById(R.id.style_listview);
		mStoreNameText = (TextView) findViewById(R.id.store_name);
	}

	private void initVews() {
		mStoreNameText.setText(OrderApplication.mStoreInfo.getStoreName());
		mTitleBar.setTitle("选择种类");
		mTitleBar.setLeftButton(R.drawable.title_back_icon,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						finish();
					}
				});
		mStyleAdapter = new StyleAdapter();
		// Indents rows by 10dp on the left only; dp2px converts that to pixels for the screen
		// density.
		mListView.getRefreshableView().setPadding(
				DensityUtils.dp2px(this, 10f), 0, 0, 0);
		mListView.getRefreshableView().setDivider(
				(getResources().getDrawable(R.drawable.line_grey)));
		mListView.getRefreshableView().setDividerHeight(1);
		mListView.getRefreshableView().setAdapter(mStyleAdapter);
		// Only pulling from the start is enabled, and the pull-up callback below only updates its
		// label without loading anything.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Sets the label to the current date and time in abbreviated form before
						// the request starts.
						String label = DateUtils.formatDateTime(
								ChooseStyleActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Creates a new task for each pull, because an AsyncTask can execute only
						// once.
						new GetGoodsStyleListTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								ChooseStyleActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
					}
				});
		mListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The style comes from the list view's own item lookup, and the caller
						// reads its name from the result intent.
						GoodsStyle style = (GoodsStyle) parent
								.getItemAtPosition(position);
						Intent i=new Intent();
						i.putExtra("INTENT_EXTRA_STYLE_NAME", style.getStyleName());
						setResult(RESULT_OK,i);
						finish();
					}
				});
	}

	private class StyleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mStyleList.size();
		}

		@Override
		public GoodsStyle getItem(int position) {
			return mStyleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the row id, since styles carry no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHoder viewhodler;
			// Rows are recycled. A new row inflates the layout and keeps its TextView in the view
			// tag, while a recycled row reads the holder back from the tag instead of searching
			// the layout again.
			if (convertView == null) {
				viewhodler = new ViewHoder();
				convertView = getLayoutInflater().inflate(
						R.layout.goodsstyle_item, null, false);
				viewhodler.stylename = (TextView) convertView
						.findViewById(R.id.style_name);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (ViewHoder) convertView.getTag();
			}
			final GoodsStyle data = getItem(position);
			viewhodler.stylename.setText(data.getStyleName());
			return convertView;
		}

		private class ViewHoder {
			TextView stylename;
		}
	}

	private class GetGoodsStyleListTask extends
			AsyncTask<Void, Void, GetStyleListResult> {

		@Override
		protected GetStyleListResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(ChooseStyleActivity.this,
					1);
			GetStyleListParam param = new GetStyleListParam();
			param.setAction("GetGoodsStyleList");
			// The store id is kept as a string and parsed to an int here; a non-numeric id throws
			// NumberFormatException inside doInBackground.
			param.setStoreId(Integer.parseInt(OrderApplication.mStoreInfo
					.getId()));
			return accessor.execute("http://203.0.113.10/weixinOrder/StoreServlet", param,
					GetStyleListResult.class);
		}

		@Override
		protected void onPostExecute(GetStyleListResult result) {
			// Ends the refresh animation first, whatever the outcome.
			mListView.onRefreshComplete();
			super.onPostExecute(result);
			if (result != null) {
				// Code 1 replaces the list and any other code shows the server's message. A null
				// result shows the network-error toast and leaves the existing rows untouched.
				if (result.getCode() == 1) {
					mStyleList.clear(); // 清空列表数据
					mStyleList.addAll(result.getGoodsStyleList());
					// The cast requires the list view's parent to be a RelativeLayout; any other
					// parent type throws ClassCastException.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mListView
							.getLayoutParams();
					// Sizes the list at 35dp per row. Example: 4 styles give 140dp, converted to
					// pixels. An empty list gets a fixed 200dp instead of zero height.
					if (mStyleList.size() > 0) {
						layoutParams
								.height = DensityUtils.dp2px(
								ChooseStyleActivity.this, 35f)
								* mStyleList.size();
					} else {
						layoutParams
								.height = DensityUtils.dp2px(
								ChooseStyleActivity.this, 200f);
					}
					mListView.setLayoutParams(layoutParams);
					// Notifies the adapter only after the list has been refilled, so the rows
					// redraw from the new contents.
					mStyleAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(ChooseStyleActivity.this,
							result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ChooseStyleActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
