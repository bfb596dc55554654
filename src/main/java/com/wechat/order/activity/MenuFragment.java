/*
 * Shows a store's menu in two tabs, a paged list of goods and a list of goods styles, and lets the
 * user add, open, search and delete entries. switchTag swaps the visible list, rebinds the title
 * bar and starts a refresh. The refresh listener then launches an AsyncTask that posts to the
 * store endpoint and, in onPostExecute, rewrites one of three backing lists (mDataList,
 * mSearchDataList, mStyleList) and notifies its adapter. mGoodsId carries the paging cursor
 * between goods loads and must be null before any full reload. Screens opened for a result report
 * back through onActivityResult, keyed by request code.
 */
package com.wechat.order.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.listview.PullToRefreshBase;
import com.daoshun.lib.listview.PullToRefreshBase.Mode;
import com.daoshun.lib.listview.PullToRefreshBase.OnRefreshListener2;
import com.daoshun.lib.listview.PullToRefreshListView;
import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.common.Settings;
import com.wechat.order.data.GoodsStyle;
import com.wechat.order.data.StoreGoods;
import com.wechat.order.net.data.BaseResult;
import com.wechat.order.net.data.DeleteGoodsParam;
import com.wechat.order.net.data.DeleteGoosStyleParam;
import com.wechat.order.net.data.GetGoodsListParam;
import com.wechat.order.net.data.GetGoodsListResult;
import com.wechat.order.net.data.GetStyleListParam;
import com.wechat.order.net.data.GetStyleListResult;
import com.wechat.order.net.data.SearchGoodsParam;
import com.wechat.order.util.CacheImageLoader;
import com.wechat.order.util.CommonUtils;
import com.wechat.order.util.ImageLoader;
import com.wechat.order.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects the host to be a HomeActivity, cast in onAttach. OrderApplication's static store and
 * user info must be set before the view is built, since initViews and the tasks read them.
 */
public class MenuFragment extends BaseFragment {
	/**
	 * Set in onAttach and used as the Context for dialogs, toasts, intents and network accessors,
	 * and for its slideMenu.
	 */
	private HomeActivity mMainActivity;
	/**
	 * The search dialog; a new one replaces it each time the search button opens it.
	 */
	private Dialog mDialog;
	private String mSearchKeyword; // 关键字
	/**
	 * Tab selectors for switchTag; any other value only deselects both tab buttons.
	 */
	public final int TAG_GOODSLIST = 1;
	public final int TAG_GOODSSTYLE = 2;
	/**
	 * Request codes for the add-style and add-goods screens; onActivityResult reloads the matching
	 * list when either returns RESULT_OK. Detail screens use the literals 110 (main list) and 111
	 * (search) instead.
	 */
	public final int REQUEST_CODE_ADD_STYLE = 1111;
	public final int REQUEST_CODE_ADD_GOODS = 2222;
	/**
	 * null makes the next GetGoodsListTask fetch the first page and replace mDataList; any other
	 * value makes it append the page that follows this id.
	 */
	private Integer mGoodsId; // 当前菜单最后一条数据id，取下一页数据时用
	/**
	 * Backing list of the main goods list; mGoodsAdapter holds this same instance, so edits show
	 * after notifyDataSetChanged.
	 */
	private List<StoreGoods> mDataList = new ArrayList<StoreGoods>();
	/**
	 * Results of the current search; emptied when the dialog is cleared or dismissed.
	 */
	private List<StoreGoods> mSearchDataList = new ArrayList<StoreGoods>();
	private List<GoodsStyle> mStyleList = new ArrayList<GoodsStyle>();
	private GoodsMenuAdapter mGoodsAdapter;
	private GoodsMenuAdapter mSearchGoodsAdapter;
	private StyleAdapter mStyleAdapter;
	private CacheImageLoader mImageLoader;
	private TitleBar mTitleBar;
	private PullToRefreshListView mListView;
	private PullToRefreshListView mSearchListView;
	private Button mGoodsListBtn;
	private Button mGoodsStyleBtn;
	private RelativeLayout mStyleLayout;
	private TextView mStoreNameText;
	private PullToRefreshListView mStyleListView;
	@Override
	public void onAttach(Activity activity) {
		// getActivity() is used rather than the parameter; the cast throws ClassCastException if
		// the host is not a HomeActivity.
		mMainActivity = (HomeActivity) getActivity();
		mImageLoader = new CacheImageLoader(mMainActivity);
		super.onAttach(activity);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		// findViews must run before initViews, which reads the fields it fills. switchTag runs
		// last so the first load starts only after the listeners are attached.
		View view = inflater.inflate(R.layout.menu_layout, container, false);
		findViews(view);
		initViews();
		switchTag(TAG_GOODSLIST);
		return view;
	}
	
	/**
	 * Clears both tab buttons, selects one, shows its list and rebinds the title bar's right and
	 * add buttons. It then calls setRefreshing(true), and the pull-down listener of that list
	 * starts its load task. Entering the goods tab always reloads from the first page.
	 */
	private void switchTag(int TAG){
		mGoodsListBtn.setSelected(false);
		mGoodsStyleBtn.setSelected(false);
		switch (TAG) {
		    case TAG_GOODSLIST:	
			     mGoodsListBtn.setSelected(true);
				 mListView.setVisibility(View.VISIBLE);
				 mStyleLayout.setVisibility(View.GONE);
				 // Resets the cursor so the refresh below replaces the list instead of appending
				 // to it.
				 mGoodsId = null;
			     mListView.setRefreshing(true);
			     mTitleBar.setRightButton(R.drawable.title_search, new OnSingleClickListener() {
				 @Override
				 public void doOnClick(View v) {
					getSearchDialog(v);
				 }
			     });
			     mTitleBar.setAddButton(new OnSingleClickListener() {
				 @Override
				   public void doOnClick(View v) {
					 Intent intent = new Intent(mMainActivity,AddGoodsActivity.class);
					 startActivityForResult(intent, REQUEST_CODE_ADD_GOODS);
				   }
			     });
		        break;
		    case TAG_GOODSSTYLE:
		    	mGoodsStyleBtn.setSelected(true);
		    	mListView.setVisibility(View.GONE);
		    	mStyleLayout.setVisibility(View.VISIBLE);
		    	mStyleListView.setRefreshing(true);
		    	mTitleBar.setRightButton(R.drawable.add_btn, new OnSingleClickListener() {
					@Override
					public void doOnClick(View v) {
						toAddGoodsStyle();
					}
			    });
		    	// The style tab offers adding through the right button only.
		    	mTitleBar.hideAddButton();
			    break;
		    default:
			break;
		}
	}
	
	private void findViews(View view){
		mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
		mListView = (PullToRefreshListView) view.findViewById(R.id.goods_list);
		mGoodsListBtn = (Button) view.findViewById(R.id.goodslist_btn);
		mGoodsStyleBtn = (Button) view.findViewById(R.id.goodsstyle_btn);
		mStyleLayout = (RelativeLayout) view.findViewById(R.id.style_layout);
		mStoreNameText = (TextView) view.findViewById(R.id.store_name);
		mStyleListView = (PullToRefreshListView) view.findViewById(R.id.style_list);
	}
   
	/**
	 * Wires listeners and adapters once per view creation; nothing here loads data by itself.
	 */
	private void initViews(){
		mTitleBar.setTitle("菜单管理");
		mTitleBar.setLeftButton(R.drawable.title_user, new OnSingleClickListener() {
		  @Override
		   public void doOnClick(View v) 
		   {
	        // Opens the HomeActivity slide menu while the main screen is showing and closes it
	        // otherwise.
	        if(mMainActivity.slideMenu.isMainScreenShowing())
	        {
	        	mMainActivity.slideMenu.openMenu(); 
	        }
	        else
	        {
	        	mMainActivity.slideMenu.closeMenu();
	        }	
		  }
	    });
		mGoodsListBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				switchTag(TAG_GOODSLIST);
			}
	    });
		mGoodsStyleBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				switchTag(TAG_GOODSSTYLE);
			}
	    });
		mStoreNameText.setText(OrderApplication.mStoreInfo.getStoreName());
		mGoodsAdapter = new GoodsMenuAdapter(mDataList);
		// A null divider with an explicit height leaves an 8 dp gap between goods rows.
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setDividerHeight(
				DensityUtils.dp2px(mMainActivity, 8));
		mListView.getRefreshableView().setAdapter(mGoodsAdapter);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMainActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);

				// Pull-down always restarts from the first page. Pull-up below keeps mGoodsId, so
				// the task appends the next page.
				mGoodsId = null;
                new GetGoodsListTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMainActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				
				new GetGoodsListTask().execute();
			}
		});
		mListView.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						StoreGoods data = (StoreGoods)parent.getItemAtPosition(position);
						// Request code 110 lets onActivityResult tell a detail screen opened from
						// the main list from one opened from search (111).
						Intent intent = new Intent(mMainActivity,GoodsDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("INTENT_EXTRA_STOREGOODS", data);
						intent.putExtras(bundle);
						startActivityForResult(intent, 110);
					}
				});
		mListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view,
					final int position, long id) {
            	 AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
				 builder.setTitle("确定删除？");
				 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
					StoreGoods data = (StoreGoods) parent.getItemAtPosition(position);
					// Flag 1 makes DeleteGoodsTask remove the item from mDataList on success.
					new DeleteGoodsTask(1).execute(data);
				  }
			   });
				 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
				  }
			   });
				 builder.create().show();
			// Returning true consumes the long press so no item click follows it.
			return true;
			}
		});
		
        mStyleAdapter = new StyleAdapter();
        // A 10 dp left padding indents style rows, and a 1 px grey divider separates them.
        mStyleListView.getRefreshableView().setPadding(DensityUtils.dp2px(mMainActivity, 10), 0, 0, 0);
        mStyleListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.line_grey));
        mStyleListView.getRefreshableView().setDividerHeight(1);
        mStyleListView.getRefreshableView().setAdapter(mStyleAdapter);
        // The style list refreshes only from the top; it has no paging.
        mStyleListView.setMode(Mode.PULL_FROM_START);
        mStyleListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMainActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);

				// Reloads every style; GetGoodsStyleListTask replaces mStyleList as a whole.
				new GetGoodsStyleListTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMainActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
			}
		});
        mStyleListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(final AdapterView<?> parent, View view,final int position, long id) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
					builder.setTitle("确定删除？");
					builder.setMessage("删除该种类将同时删除该种类下的所有菜单");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GoodsStyle data = (GoodsStyle) parent.getItemAtPosition(position);
							// Runs only after confirmation. On success DeleteGoodsStyleTask drops
							// the style and resizes the list.
							new DeleteGoodsStyleTask().execute(data);
		                }
			       });
				   builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
				   }
			       });
				   builder.create().show();
		        return false;
				}
		});
	}
	
	/**
	 * Opens the add-style screen; onActivityResult refreshes the style list when it returns
	 * RESULT_OK.
	 */
	private void toAddGoodsStyle(){
		Intent intent = new Intent(mMainActivity,AddGoodsStyleActivity.class);
		startActivityForResult(intent,REQUEST_CODE_ADD_STYLE);
	}
	 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request-code checks below are independent ifs, so one result can both start a reload
		// and reach the in-place update at the end. Example: a detail screen opened from search
		// (111) that returns OK with a StoreGoods extra reloads mDataList from page one. The same
		// result also replaces the matching item in the current list before that reload finishes.
		super.onActivityResult(requestCode, resultCode, data);
		//添加品类成功
		if(REQUEST_CODE_ADD_STYLE==requestCode){
			if(Activity.RESULT_OK==resultCode){
				mStyleListView.setRefreshing(true);
			}
		}
		//添加菜单成功
		if(REQUEST_CODE_ADD_GOODS==requestCode){
			if(Activity.RESULT_OK==resultCode){
				mGoodsId = null;
				mListView.setRefreshing(true);
			}
		}
		
		if (111 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				mGoodsId = null;
				mListView.setRefreshing(true);
			}
		}
		// A detail screen from the main list that returns RESULT_CANCELED still triggers a reload,
		// but only when it sent a StoreGoods extra back.
		if(110 == requestCode){
			if(resultCode == Activity.RESULT_CANCELED){
				if(data !=null && data.getExtras().getParcelable("INTENT_EXTRA_STOREGOODS") != null){
					mGoodsId = null;
					mListView.setRefreshing(true);
				}
			}
		}
		// Any non-cancelled result that carries a StoreGoods extra patches mDataList in place. The
		// first item with the same id is replaced at its own index, which keeps the row order. If
		// no id matches, the list is left as it is.
		if(data != null && data.getExtras().getParcelable("INTENT_EXTRA_STOREGOODS") != null && resultCode != Activity.RESULT_CANCELED){
			
			StoreGoods goods = data
					.getExtras()
					.getParcelable(
							"INTENT_EXTRA_STOREGOODS");

			// -1 marks that no item with this id was found.
			int index = -1;
		    for (int i = 0; i < mDataList.size(); i++) {
			    if (goods.getId() == mDataList.get(i).getId()) {
				    index = i;
				break;
			   }
		   }
	   if (index != -1) {
		   mDataList.remove(index);
		   mDataList.add(index, goods);
		   mGoodsAdapter.notifyDataSetChanged();
	   }
       }
	}
	//搜索框
	private void getSearchDialog(final View view) {
		// Disables the search button until the dialog is dismissed, so repeated taps cannot stack
		// dialogs.
		view.setClickable(false);
		mDialog = new Dialog(mMainActivity, R.style.my_dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.search_dialog);
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// Sizes the dialog to the full display width and to the display height minus the status
		// bar, using values cached in Settings.
		lp.width = Settings.DISPLAY_WIDTH;
		lp.height = Settings.DISPLAY_HEIGHT - Settings.STATUS_BAR_HEIGHT;
		mDialog.getWindow().setAttributes(lp);
		// On dismiss the button is re-enabled and the results are emptied, so the next dialog
		// starts blank. mSearchGoodsAdapter is assigned further down on the same thread, before
		// any dismiss can run.
		mDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				view.setClickable(true);
				mSearchDataList.clear();
				mSearchGoodsAdapter.notifyDataSetChanged();
			}
		});
		mDialog.show();
		final LinearLayout searchLayout = (LinearLayout) mDialog
				.findViewById(R.id.search_dialog);
		final FrameLayout cleanBtn = (FrameLayout) mDialog
				.findViewById(R.id.clean_layout);
		TextView cancelBtn = (TextView) mDialog
				.findViewById(R.id.search_cancel);
		final EditText searchInfo = (EditText) mDialog
				.findViewById(R.id.search_edit);
		searchInfo.setHint("搜索菜单");
		searchInfo.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only a non-blank keyword sent with the IME search action starts a search. The
				// untrimmed text is what gets stored in mSearchKeyword.
				if (searchInfo.getText().toString().trim().length() > 0) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v
									.getApplicationWindowToken(), 0);
						}
						// The selected state on the layout marks an active search; the text
						// watcher and the clean button clear it.
						searchLayout.setSelected(true);
						mSearchKeyword = searchInfo.getText().toString();
						// The list stays DISABLED until a keyword exists. Enabling pull-from-start
						// lets setRefreshing reach the pull-down listener, which starts
						// SearchGoodsTask.
						mSearchListView.setMode(Mode.PULL_FROM_START);
						mSearchListView.setRefreshing(true);
					}
				}
				// Returning false lets the editor's default action handling continue.
				return false;
			}
		});
		mSearchListView = (PullToRefreshListView) mDialog
				.findViewById(R.id.search_listview);
		// A second GoodsMenuAdapter over mSearchDataList reuses the goods row layout for search
		// results.
		mSearchGoodsAdapter = new GoodsMenuAdapter(mSearchDataList);
		mSearchListView.getRefreshableView().setDivider(null);
		mSearchListView.getRefreshableView().setDividerHeight(
				DensityUtils.dp2px(mMainActivity, 8));
		mSearchListView.getRefreshableView().setAdapter(mSearchGoodsAdapter);
		// Disabled so that pulling cannot start a search before a keyword has been entered.
		mSearchListView.setMode(Mode.DISABLED);
		mSearchListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMainActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);

				new SearchGoodsTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMainActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
			}
		});
		// Opening a result uses request code 111 and dismisses the dialog, whose dismiss listener
		// empties the results. onActivityResult then reloads the main list when the detail screen
		// returns RESULT_OK.
		mSearchListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				StoreGoods data = (StoreGoods)parent.getItemAtPosition(position);
				Intent intent = new Intent(mMainActivity,GoodsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("INTENT_EXTRA_STOREGOODS", data);
				intent.putExtras(bundle);
				startActivityForResult(intent, 111);
				mDialog.dismiss();
			}
	    });
		mSearchListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
				builder.setTitle("确定删除？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StoreGoods data = (StoreGoods) parent.getItemAtPosition(position);
						// Flag 2 makes DeleteGoodsTask remove the item from mSearchDataList
						// instead of mDataList.
						new DeleteGoodsTask(2).execute(data);
				  }
			   });
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
				  }
			   });
				builder.create().show();
			return true;
			}
		});
		// Resets the dialog to its empty state without closing it: it clears the text, disables
		// pulling and drops the results.
		cleanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchLayout.setSelected(false);
				mSearchListView.setMode(Mode.DISABLED);
				searchInfo.setText("");
				mSearchDataList.clear();
				mSearchGoodsAdapter.notifyDataSetChanged();
			}
		});
		// Closing with the cancel text also reloads the main goods list from the first page.
		// Dismissing the dialog any other way only runs the dismiss listener.
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				mGoodsId = null;
			    mListView.setRefreshing(true);
			}
		});
		searchInfo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clean button shows for any text, even whitespace. When the field becomes
				// empty, the search-active state is cleared as well.
				if (searchInfo.getText().toString().length() > 0) {
					cleanBtn.setVisibility(View.VISIBLE);
				} else {
					cleanBtn.setVisibility(View.INVISIBLE);
					searchLayout.setSelected(false);
				}
			}
		});
	}
	
	/**
	 * Shows only each style's name from mStyleList; item ids are simply positions.
	 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder holder;
			if (convertView == null) {
				holder = new ViewHoder();
				// Rows are inflated once with their TextView cached in the tag, then reused for
				// later positions.
				convertView = getLayoutInflater().inflate(
						R.layout.goodsstyle_item, null, false);
				holder.stylename = (TextView) convertView.findViewById(R.id.style_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHoder) convertView.getTag();
			}
			GoodsStyle data = getItem(position);
			holder.stylename.setText(data.getStyleName());
			return convertView;
		}

		private class ViewHoder {
			TextView stylename;
		}
	}
	
	/**
	 * The main list and the search dialog each build one of these over their own list. What a list
	 * shows therefore depends only on the list passed to the constructor.
	 */
	private class GoodsMenuAdapter extends BaseAdapter{
		private List<StoreGoods> mGoodsDataList;

		public GoodsMenuAdapter(List<StoreGoods> list) {
			mGoodsDataList = list;
		}

		@Override
		public int getCount() {
			return mGoodsDataList.size();
		}

		@Override
		public StoreGoods getItem(int position) {
			return mGoodsDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.goods_item, null, false);
				holder.image = (ImageView) convertView
						.findViewById(R.id.goods_image);
				holder.salesFlg = (ImageView) convertView
						.findViewById(R.id.sales_flg);
				holder.name = (TextView) convertView
						.findViewById(R.id.goods_name);
				holder.price = (TextView) convertView
						.findViewById(R.id.goods_price);
				holder.style = (TextView) convertView
						.findViewById(R.id.goods_style);
				holder.repertory = (TextView) convertView.findViewById(R.id.goods_repertory);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			StoreGoods data = getItem(position);
			// Resets to the placeholder first, because a recycled row would otherwise show the
			// previous item's picture until the new one loads. The callback keeps the placeholder
			// when loading yields a null bitmap.
			holder.image.setImageResource(R.drawable.good_default_img);
			mImageLoader.loadImage(data.getGoodImage(),
					holder.image,
					new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap,
								View targetView) {
							if (bitmap != null) {
								((ImageView) targetView)
										.setImageBitmap(bitmap);
							}
						}
					});
			// A hot value of 1 shows the sales flag. INVISIBLE rather than GONE keeps the row
			// layout the same either way.
			if (data.getHot() == 1) {
				holder.salesFlg.setVisibility(View.VISIBLE);
			} else {
				holder.salesFlg.setVisibility(View.INVISIBLE);
			}
			if (data.getGoodName() != null) {
				holder.name.setText(data.getGoodName());
			}
			holder.price.setText(CommonUtils.formatDouble(data
					.getGoodPrice()));
			if (data.getGoodStyle() != null) {
				holder.style.setText(data.getGoodStyle());
			}
			// A null or empty stock text is shown as 0.
			if(data.getRepertory() != null && data.getRepertory().length() > 0){
				holder.repertory.setText(data.getRepertory());
			}else{
				holder.repertory.setText("0");
			}
			// Only the first row gets a 4 dp top padding. The other rows are reset explicitly
			// because rows are recycled between positions.
			if (position == 0) {
				convertView.setPadding(0, DensityUtils.dp2px(
						mMainActivity, 4), 0, 0);
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView image;
			ImageView salesFlg; 
			TextView name;
			TextView price;
			TextView style;
			TextView repertory;
		}
	}
	 
	/**
	 * Loads one page of goods. mGoodsId is read in onPreExecute and in the background request,
	 * then advanced in onPostExecute, so callers must set it before execute().
	 */
	private class GetGoodsListTask extends AsyncTask<Void, Void, GetGoodsListResult>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// While page one reloads, pull-from-end is turned off so a load-more cannot run on top
			// of the reset.
			if (mGoodsId == null) {
				mListView.setMode(Mode.PULL_FROM_START);
			}
		}
		
		@Override
		protected GetGoodsListResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(mMainActivity,1);
			GetGoodsListParam param = new GetGoodsListParam();
			param.setAction("GetGoodsList");
			param.setGoodsId(mGoodsId);
			// The store id here comes from the user info and is parsed to int; a non-numeric id
			// makes parseInt throw NumberFormatException.
			param.setStoreId(Integer.parseInt(OrderApplication.mUserInfo.getStoreId()));
			return accessor.execute("http://203.0.113.15/weixinOrder/StoreServlet",param, GetGoodsListResult.class);
		}
		
		@Override
		protected void onPostExecute(GetGoodsListResult result) {
			super.onPostExecute(result);
			mListView.onRefreshComplete();
			if(result != null){
				if(result.getCode() == 1){
				// Pull-up is enabled by comparing counts. If this page's size equals
				// getRemainCount(), only pull-down stays on; otherwise both directions are
				// enabled. Example: 10 goods with remainCount 10 leave PULL_FROM_START, while 10
				// goods with remainCount 25 give BOTH.
				if (result.getStoreGoodsList().size() == result.getRemainCount()) {
					mListView.setMode(Mode.PULL_FROM_START);
				} else {
					mListView.setMode(Mode.BOTH);
				}
				
				// A null cursor means this was a first-page load, so the old contents are replaced
				// rather than extended.
				if (mGoodsId == null) {
					mDataList.clear();
				}
				mDataList.addAll(result.getStoreGoodsList());
				// The last item's id becomes the cursor for the next pull-up; an empty page leaves
				// the cursor unchanged.
				if (result.getStoreGoodsList().size() > 0) {
					mGoodsId = result.getStoreGoodsList().get(
							result.getStoreGoodsList().size() - 1)
							.getId();
				}
				mGoodsAdapter.notifyDataSetChanged();
			}else{
				Toast.makeText(mMainActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mMainActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
		}
	}
	 
	/**
	 * Searches the store's goods for mSearchKeyword. Each successful run replaces all results,
	 * with no paging.
	 */
	private class SearchGoodsTask extends
	AsyncTask<Void, Void, GetGoodsListResult> {

		@Override
		protected GetGoodsListResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(mMainActivity,
					1);
			SearchGoodsParam param = new SearchGoodsParam();
			param.setAction("SearchGoods");
			// The store id here comes from the store info, not from the user info used by
			// GetGoodsListTask.
			param.setStoreId(Integer.parseInt(OrderApplication.mStoreInfo.getId()));
			param.setKeyword(mSearchKeyword);
			return accessor.execute("http://203.0.113.15/weixinOrder/StoreServlet", param,
					GetGoodsListResult.class);
		}

		@Override
		protected void onPostExecute(GetGoodsListResult result) {
			super.onPostExecute(result);
			mSearchListView.onRefreshComplete();
			if (result != null) {
				if (result.getCode() == 1) {
					mSearchDataList.clear();
					mSearchDataList.addAll(result.getStoreGoodsList());
					mSearchGoodsAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(mMainActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(mMainActivity, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Fetches every goods style of the store and resizes the style list to fit them.
	 */
	private class GetGoodsStyleListTask extends
	AsyncTask<Void, Void, GetStyleListResult> {

		@Override
		protected GetStyleListResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(mMainActivity,
					1);
			GetStyleListParam param = new GetStyleListParam();
			param.setAction("GetGoodsStyleList");
			param.setStoreId(Integer.parseInt(OrderApplication.mStoreInfo.getId()));
			return accessor.execute("http://203.0.113.15/weixinOrder/StoreServlet", param,
					GetStyleListResult.class);
		}
		@Override
		protected void onPostExecute(GetStyleListResult result) {
			mStyleListView.onRefreshComplete();
			super.onPostExecute(result);
			if(result != null){
				if(result.getCode() == 1){
					mStyleList.clear();
					mStyleList.addAll(result.getGoodsStyleList());
					// The list height is set to a fixed row height times the number of styles, or
					// to 200 dp when there are none. Example: 4 styles give 4 * dp2px(35).
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mStyleListView.getLayoutParams();
					if(mStyleList.size() > 0){
						params.height = DensityUtils.dp2px(mMainActivity, 35)*mStyleList.size(); 
					}else{
						params.height = DensityUtils.dp2px(mMainActivity, 200);
					}
					mStyleListView.setLayoutParams(params);
					mStyleAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(mMainActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mMainActivity, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Deletes one goods item on the server while a progress dialog shows. mDelFlg picks the list
	 * updated on success: 1 for mDataList, 2 for mSearchDataList; any other value changes neither.
	 */
	private class DeleteGoodsTask extends  AsyncTask<StoreGoods, Void, BaseResult> {
		 private ProgressDialog progressDialog;
		 private StoreGoods mGoods;
		 private int mDelFlg;
		 
		 public DeleteGoodsTask(int flg ){
			 mDelFlg = flg;
		 }
		 
	     @Override
		 protected void onPreExecute() {
			progressDialog = new ProgressDialog(mMainActivity);
			progressDialog.setMessage(getString(R.string.handling));
			progressDialog.show();
		  }

		 @Override
		 protected BaseResult doInBackground(StoreGoods... params) {
			  // The goods object is kept so onPostExecute can remove that same entry from the list
			  // it came from.
			  mGoods = params[0];
			  JSONAccessor accessor = new JSONAccessor(mMainActivity,1);
			  DeleteGoodsParam param = new DeleteGoodsParam();
			  param.setAction("DeleteGoods");
			  param.setGoodsId(mGoods.getId());
		      return accessor.execute("http://203.0.113.15/weixinOrder/StoreServlet", param,BaseResult.class);
	     }

	     @Override
	     protected void onPostExecute(BaseResult result) {
			 super.onPostExecute(result);
			 progressDialog.dismiss();
			 if (result != null) {
				 if(result.getCode() == 1) {
				  if(mDelFlg == 1){
					mDataList.remove(mGoods);
					mGoodsAdapter.notifyDataSetChanged();
				  }else if(mDelFlg == 2){
					mSearchDataList.remove(mGoods);
					mSearchGoodsAdapter.notifyDataSetChanged();
				  }
				 }
				  // The server message is shown whether or not the delete succeeded.
				  Toast.makeText(mMainActivity, result.getMessage(),Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mMainActivity,R.string.net_error,Toast.LENGTH_SHORT).show();
			 }
	    }
	}
	
	/**
	 * Deletes one style on the server. On success it removes the style locally and recomputes the
	 * list height by the same rule as GetGoodsStyleListTask.
	 */
	private class DeleteGoodsStyleTask extends  AsyncTask<GoodsStyle, Void, BaseResult> {
		ProgressDialog progressDialog;
		private GoodsStyle mStyle;
		 @Override
		 protected void onPreExecute() {
			progressDialog = new ProgressDialog(mMainActivity);
			progressDialog.setMessage(getString(R.string.handling));
			progressDialog.show();
		  }

		 @Override
		protected BaseResult doInBackground(GoodsStyle... params) {
			mStyle= params[0];
			JSONAccessor accessor = new JSONAccessor(mMainActivity,1);
			DeleteGoosStyleParam param = new DeleteGoosStyleParam();
			param.setAction("DeleteGoodsStyle");
			param.setStoreId(Integer.parseInt(OrderApplication.mStoreInfo.getId()));
			param.setStyleId(mStyle.getId());
			return accessor.execute("http://203.0.113.15/weixinOrder/StoreServlet", param,BaseResult.class);
	   }

	   @Override
	   protected void onPostExecute(BaseResult result) {
		   super.onPostExecute(result);
		   progressDialog.dismiss();
		   if (result != null) {
			   if(result.getCode() == 1) {
					// Only mStyleList is changed here; mDataList keeps any goods of this style
					// until the goods list reloads.
					mStyleList.remove(mStyle);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mStyleListView.getLayoutParams();
					if(mStyleList.size() > 0){
					   params.height = DensityUtils.dp2px(mMainActivity, 35)*mStyleList.size();
					}else{
					   params.height = DensityUtils.dp2px(mMainActivity, 200);
					}
					mStyleListView.setLayoutParams(params);
					mStyleAdapter.notifyDataSetChanged();
			   }
			   Toast.makeText(mMainActivity, result.getMessage(),Toast.LENGTH_SHORT).show();
	       }else{
			Toast.makeText(mMainActivity,R.string.net_error,Toast.LENGTH_SHORT).show();
		   }
	   }
   }
}
