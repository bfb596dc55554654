/*
 * Shows a store's sales statistics screen. Each time the fragment resumes, a background task sends
 * a GetChartList request for the current store. Its result fills the date labels, the totals and
 * the yesterday and today figures, and passes the per-day prices to a chart painter. The painter
 * rounds the peak up to a multiple of 20 for the axis labels, draws a grid and a line onto a
 * bitmap sized from the display width, and sets it as the chart layout's background. The view
 * heights set in findViews and the bitmap geometry share the same split of half the display width,
 * so they must change together.
 */
package com.wechat.order.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.common.Settings;
import com.wechat.order.net.data.ChartListParam;
import com.wechat.order.net.data.GetChartListResult;
import com.wechat.order.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SalesFragment extends BaseFragment{
	

	private TitleBar mTitleBar;
	
	private TextView mAllSales;
	private TextView mSalesOne, mSalesTwo, mSalesThree, mSalesFour,mSalesTv;
	private TextView mTimeOne,mTimeTwo,mTimeThree,mTimeFour,mTimeFive,mTimeSix,mTimeSeven,mTime;
	
	private TextView mAllTurnover,mYesterdayTurnover, mTodayTurnover;
	private TextView mAllCount,mYesterdayCount, mTodayCount;
	
	/**
	 * The hosting activity, cast once on attach. It is used as the Context for dialogs, toasts and
	 * dp conversion, and for its slide menu; a host that is not a HomeActivity fails here with a
	 * ClassCastException.
	 */
	private HomeActivity mMainActivity;
	
	private LinearLayout mImageLayout, mSalesImageLayout;
	private RelativeLayout mSalesLayout;
	/**
	 * The task that is currently running, or null. The progress dialog's cancel path reads this
	 * field, and onPostExecute clears it.
	 */
	private GetChartListTask mChartListTask;
	
	@Override
	public void onAttach(Activity activity) {
		mMainActivity = (HomeActivity) getActivity();
		super.onAttach(activity);
	}
	
	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.sales_layout, container, false);
		findViews(view);
		initViews();
		return view;
	}
	
	@Override
	public void onResume() {
			// A fresh request is started on every resume, so returning to this screen reloads the
			// chart and totals.
			mChartListTask = new GetChartListTask();
			mChartListTask.execute();
		super.onResume();
	}

	private void findViews(View view){
		mTitleBar = (TitleBar)view.findViewById(R.id.title_bar);
		
		mAllSales =	(TextView)	view.findViewById(R.id.all_sales);
		
		mSalesOne = (TextView)view.findViewById(R.id.sales_one);
		mSalesTwo = (TextView)view.findViewById(R.id.sales_two);
		mSalesThree = (TextView)view.findViewById(R.id.sales_three);
		mSalesFour = (TextView)view.findViewById(R.id.sales_four);
		mSalesTv = (TextView)view.findViewById(R.id.sales_tv);
		
		mImageLayout = (LinearLayout)view.findViewById(R.id.image_layout);
		
		mSalesLayout = (RelativeLayout)view.findViewById(R.id.sales_layout);
		mSalesImageLayout = (LinearLayout)view.findViewById(R.id.sales_image_layout);
		// The chart area is half the display width tall. The top fifth holds the axis labels and
		// the rest, 2/5 of the width, holds the plotted line. GetSales assumes this same split
		// when it places its grid and points.
		mImageLayout.getLayoutParams().height = Settings.DISPLAY_WIDTH/2;
		mSalesLayout.getLayoutParams().height = (Settings.DISPLAY_WIDTH/2)/5;
		mSalesImageLayout.getLayoutParams().height = (Settings.DISPLAY_WIDTH/2) - (Settings.DISPLAY_WIDTH/2)/5;
		
		mTimeOne = (TextView)view.findViewById(R.id.sales_time_one);
		mTimeTwo = (TextView)view.findViewById(R.id.sales_time_two);
		mTimeThree = (TextView)view.findViewById(R.id.sales_time_three);
		mTimeFour = (TextView)view.findViewById(R.id.sales_time_four);
		mTimeFive = (TextView)view.findViewById(R.id.sales_time_five);
		mTimeSix = (TextView)view.findViewById(R.id.sales_time_six);
		mTimeSeven = (TextView)view.findViewById(R.id.sales_time_seven);
		mTime = (TextView)view.findViewById(R.id.sales_time);
		
		mAllTurnover = (TextView)view.findViewById(R.id.all_turnover);
		mYesterdayTurnover = (TextView)view.findViewById(R.id.yesterday_turnover);
		mTodayTurnover = (TextView)view.findViewById(R.id.today_turnover);
		
		mAllCount = (TextView)view.findViewById(R.id.all_count);
		mYesterdayCount = (TextView)view.findViewById(R.id.yesterday_count);
		mTodayCount = (TextView)view.findViewById(R.id.today_count);
	}
	private void initViews(){
		mTitleBar.setTitle("统计管理");
		mTitleBar.setLeftButton(R.drawable.title_user, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The left title button toggles the slide menu: it opens the menu when the main
				// screen is showing and closes it otherwise.
				if(mMainActivity.slideMenu.isMainScreenShowing()){
					mMainActivity.slideMenu.openMenu();
				}else{
					mMainActivity.slideMenu.closeMenu();
				}
			}
		});
		
	}
	
	// Draws the seven-day sales line chart and uses it as the chart background
	private void GetSales(double[] sale){
		// The peak is divided by 20 and rounded up, so the top label is the smallest multiple of
		// 20 that is not below it. For example, a peak of 130 gives 6.5, which rounds to 7. The
		// labels are then 140, 105, 70 and 35, using integer division.
		int maxSale = (int) Math.ceil(GetMaxNum(sale, sale.length)/20);
		mSalesFour.setText((maxSale*20)+"");
		mSalesThree.setText(((maxSale*20*3)/4)+"");
		mSalesTwo.setText(((maxSale*20)/2)+"");
		mSalesOne.setText(((maxSale*20)/4)+"");
		
		// Pixels per unit of sales, chosen so that the top label value spans the full plot height
		// of 2/5 of the display width. With a width of 1080 and a top label of 140, this is
		// 432/140, about 3.09. The caller only calls this method when the total is non-zero.
		Float yScale = Settings.DISPLAY_WIDTH*2.0f/5.0f/(maxSale*20);
		
		// The bitmap is two pixels taller than the chart area so that the bottom grid line, drawn
		// at y = width/2, still falls inside it.
		Bitmap bitmap = Bitmap.createBitmap(Settings.DISPLAY_WIDTH, Settings.DISPLAY_WIDTH/2+2, Bitmap.Config.ARGB_8888); 
        Canvas canvas = new Canvas(bitmap); 
        Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
        gridPaint.setStrokeWidth(1);
        gridPaint.setColor(Color.rgb(235, 235, 235));
        
		// There are five horizontal grid lines at 1/5 through 5/5 of the chart height. The first
		// one marks the top of the plot area and the last one is the zero baseline.
		canvas.drawLine(0, (Settings.DISPLAY_WIDTH/2)/5 , Settings.DISPLAY_WIDTH,(Settings.DISPLAY_WIDTH/2)/5, gridPaint);
		canvas.drawLine(0, (((Settings.DISPLAY_WIDTH/2)*2)/5) , Settings.DISPLAY_WIDTH, (((Settings.DISPLAY_WIDTH/2)*2)/5), gridPaint);
		canvas.drawLine(0, (((Settings.DISPLAY_WIDTH/2)*3)/5) , Settings.DISPLAY_WIDTH, (((Settings.DISPLAY_WIDTH/2)*3)/5), gridPaint);
		canvas.drawLine(0, (((Settings.DISPLAY_WIDTH/2)*4)/5) , Settings.DISPLAY_WIDTH, (((Settings.DISPLAY_WIDTH/2)*4)/5), gridPaint);
		canvas.drawLine(0, (((Settings.DISPLAY_WIDTH/2)*5)/5) , Settings.DISPLAY_WIDTH, (((Settings.DISPLAY_WIDTH/2)*5)/5), gridPaint);
		
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); 
        paint.setStrokeWidth(3);
        paint.setColor(Color.rgb(80, 196, 211));
        // There are six segments joining the seven points, so sale must hold at least seven
        // values. Each x value is (width - pad)*k/7 - width/14 + pad, where pad is 10dp in pixels;
        // with width 1080 and pad 30, point 1 lands at 150 - 77 + 30 = 103. Each y value reduces
        // to about width/2 - yScale*sale, so a sale of 0 sits on the baseline. With width 1080 and
        // yScale about 3.09, a sale of 70 lands near y = 324.
        canvas.drawLine(((Settings.DISPLAY_WIDTH-DensityUtils.dp2px(mMainActivity, 10))/7)-(Settings.DISPLAY_WIDTH/14)+DensityUtils.dp2px(mMainActivity, 10), (Settings.DISPLAY_WIDTH/2)-(Settings.DISPLAY_WIDTH/2)/5-(float)(yScale*sale[0])+(Settings.DISPLAY_WIDTH/2f)/5f, ((Settings.DISPLAY_WIDTH-DensityUtils.dp2px(mMainActivity, 10))*2/7)-(Settings.DISPLAY_WIDTH/14)+DensityUtils.dp2px(mMainActivity, 10), (Settings.DISPLAY_WIDTH/2)-(Settings.DISPLAY_WIDTH/2)/5-(float)(yScale*sale[1])+(Settings.DISPLAY_WIDTH/2f)/5f, paint);
        canvas.drawLine(((Settings.DISPLAY_WIDTH-DensityUtils.dp2px(mMainActivity, 10))*2/7)-(Settings.DISPLAY_WIDTH/14)+DensityUtils.dp2px(mMainActivity, 10), (Settings.DISPLAY_WIDTH/2)-(Settings.DISPLAY_WIDTH/2)/5-(float)(yScale*sale[1])+(Settings.DISPLAY_WIDTH/2f)/5f, ((Settings.DISPLAY_WIDTH-DensityUtils.dp2px(mMainActivity, 10))*3/7)-(Settings.DISPLAY_WIDTH/14)+DensityUtils.dp2px(mMainActivity, 10), (Settings.DISPLAY_WIDTH/2)-(Settings.DISPLAY_WIDTH/2)/5-(float)(yScale*sale[2])+(Settings.DISPLAY_WIDTH/2f)/5f, paint);
        canvas.drawLine(((Settings.DISPLAY_WIDTH-DensityUtils.dp2px(mMainActivity, 10))*3/7)-(Settings.DISPLAY_WIDTH/14)+DensityUtils.dp2px(mMainActivity, 10), (Settings.DISPLAY_WIDTH/2)-(Settings.DISPLAY_WIDTH/2)/5-(float)(yScale*sale[2])+(Settings.DISPLAY_WIDTH/2f)/5f, ((Settings.DISPLAY_WIDTH-DensityUtils.dp2px(mMainActivity, 10))*4/7)-(Settings.DISPLAY_WIDTH/14)+DensityUtils.dp2px(mMainActivity, 10), (Settings.DISPLAY_WIDTH/2)-(Settings.DISPLAY_WIDTH/2)/5-(float)(yScale*sale[3])+(Settings.DISPLAY_WIDTH/2f)/5f, paint);
        canvas.drawLine(((Settings.DISPLAY_WIDTH-DensityUtils.dp2px(mMainActivity, 10))*4/7)-(Settings.DISPLAY_WIDTH/14)+DensityUtils.dp2px(mMainActivity, 10), (Settings.DISPLAY_WIDTH/2)-(Settings.DISPLAY_WIDTH/2)/5-(float)(yScale*sale[3])+(Settings.DISPLAY_WIDTH/2f)/5f, ((Settings.DISPLAY_WIDTH-DensityUtils.dp2px(mMainActivity, 10))*5/7)-(Settings.DISPLAY_WIDTH/14)+DensityUtils.dp2px(mMainActivity, 10), (Settings.DISPLAY_WIDTH/2)-(Settings.DISPLAY_WIDTH/2)/5-(float)(yScale*sale[4])+(Settings.DISPLAY_WIDTH/2f)/5f, paint);
        canvas.drawLine(((Settings.DISPLAY_WIDTH-DensityUtils.dp2px(mMainActivity, 10))*5/7)-(Settings.DISPLAY_WIDTH/14)+DensityUtils.dp2px(mMainActivity, 10), (Settings.DISPLAY_WIDTH/2)-(Settings.DISPLAY_WIDTH/2)/5-(float)(yScale*sale[4])+(Settings.DISPLAY_WIDTH/2f)/5f, ((Settings.DISPLAY_WIDTH-DensityUtils.dp2px(mMainActivity, 10))*6/7)-(Settings.DISPLAY_WIDTH/14)+DensityUtils.dp2px(mMainActivity, 10), (Settings.DISPLAY_WIDTH/2)-(Settings.DISPLAY_WIDTH/2)/5-(float)(yScale*sale[5])+(Settings.DISPLAY_WIDTH/2f)/5f, paint);
        canvas.drawLine(((Settings.DISPLAY_WIDTH-DensityUtils.dp2px(mMainActivity, 10))*6/7)-(Settings.DISPLAY_WIDTH/14)+DensityUtils.dp2px(mMainActivity, 10), (Settings.DISPLAY_WIDTH/2)-(Settings.DISPLAY_WIDTH/2)/5-(float)(yScale*sale[5])+(Settings.DISPLAY_WIDTH/2f)/5f, (Settings.DISPLAY_WIDTH-DensityUtils.dp2px(mMainActivity, 10))-(Settings.DISPLAY_WIDTH/14)+DensityUtils.dp2px(mMainActivity, 10), (Settings.DISPLAY_WIDTH/2)-(Settings.DISPLAY_WIDTH/2)/5-(float)(yScale*sale[6])+(Settings.DISPLAY_WIDTH/2f)/5f, paint);
        
        
        mImageLayout.setBackgroundDrawable(new BitmapDrawable((bitmap)));
	}
	
	/**
	 * Returns the largest of the first count entries by a linear scan. The array must hold at
	 * least one entry, because arr[0] is read unconditionally.
	 */
	double GetMaxNum(double[] arr,int count){   
        double max;   
        max=arr[0];   
        for(int i=1;i<count;i++){   
            if(arr[i]>max)   
                max=arr[i];   
        }   
        return max;   
    }  
	
	/**
	 * Loads the chart data on a worker thread, with a cancelable progress dialog shown around the
	 * request.
	 */
	private class GetChartListTask extends AsyncTask<ChartListParam, Void, GetChartListResult> {

		JSONAccessor accessor;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mMainActivity);
			progressDialog.setMessage(getString(R.string.handling));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			// Cancelling the dialog goes through Stop, which acts on the task stored in the outer
			// field rather than on this instance. Once onPostExecute has cleared that field, a
			// cancel does nothing.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mChartListTask != null) {
						mChartListTask.Stop();
					}
				}
			});
			progressDialog.show();

		}

		@Override
		protected GetChartListResult doInBackground(ChartListParam... params) {
			accessor = new JSONAccessor(mMainActivity, 1);
			accessor.enableJsonLog(true);
			ChartListParam param = new ChartListParam();
			param.setAction("GetChartList");
			param.setStoreId(OrderApplication.mStoreInfo.getId());
			return accessor.execute("http://203.0.113.10/weixinOrder/StoreServlet", param, GetChartListResult.class);

		}

		@Override
		protected void onPostExecute(GetChartListResult result) {
			// The field is cleared first so that a later dialog cancel cannot target a task that
			// has already finished.
			progressDialog.dismiss();
			mChartListTask = null;
			// Failures are checked in this order: a null result shows the network error, a missing
			// chart list shows the server message, and a code other than 1 also shows the server
			// message.
			if (result != null) {
				if ((result.getChartList() != null )) {
					if(result.getCode()==1){
						double totalPrice = 0;
						int totalCount = 0;
						double[] sale = new double[result.getChartList().size()];
						// A day whose price string is null keeps 0 in sale and adds nothing to the
						// total, and a null count adds nothing to the count total. A string that
						// does not parse as a number throws a NumberFormatException.
						for(int i=0; i<result.getChartList().size(); i++){
							if(result.getChartList().get(i).getPriceFormat() != null){
								sale[i] = Double.parseDouble(result.getChartList().get(i).getPriceFormat());
							}
							if(result.getChartList().get(i).getPriceFormat() != null){
								totalPrice = Double.parseDouble(result.getChartList().get(i).getPriceFormat()) + totalPrice;
							}
							if(result.getChartList().get(i).getCount() != null){
								totalCount = Integer.parseInt(result.getChartList().get(i).getCount()) + totalCount;
							}
						}
						
						// When every price is zero, the empty-sales label is shown instead of
						// drawing the chart. This also keeps GetSales from dividing by a zero axis
						// maximum.
						if(totalPrice==0){
							mSalesTv.setVisibility(View.VISIBLE);
						}else{
							mSalesTv.setVisibility(View.GONE);
							GetSales(sale);
						}
						
						mAllSales.setText(totalPrice+"");
						
						// Entries 0 to 6 are read as the seven days in order, so a list with fewer
						// than seven entries throws an IndexOutOfBoundsException.
						mTimeOne.setText(result.getChartList().get(0).getDate()+"");
						mTimeTwo.setText(result.getChartList().get(1).getDate()+"");
						mTimeThree.setText(result.getChartList().get(2).getDate()+"");
						mTimeFour.setText(result.getChartList().get(3).getDate()+"");
						mTimeFive.setText(result.getChartList().get(4).getDate()+"");
						mTimeSix.setText(result.getChartList().get(5).getDate()+"");
						mTimeSeven.setText(result.getChartList().get(6).getDate()+"");
						// The range label prefixes the current year to the first and last dates
						// and replaces their dashes with dots.
						mTime.setText(new SimpleDateFormat("yyyy").format(new Date())+"." + result.getChartList().get(0).getDate().replace("-", ".")
								+" - "+ new SimpleDateFormat("yyyy").format(new Date())+ "." + result.getChartList().get(6).getDate().replace("-", "."));
						
						mAllTurnover.setText(totalPrice+"元");
						mAllCount.setText(totalCount+"份");
						// Entry 5 is treated as yesterday and entry 6 as today. When a field is
						// null, its label keeps its previous text.
						if(result.getChartList().get(5).getPriceFormat() != null){
							mYesterdayTurnover.setText(Double.parseDouble(result.getChartList().get(5).getPriceFormat())+"元");
						}
						if(result.getChartList().get(5).getCount() != null){
							mYesterdayCount.setText(result.getChartList().get(5).getCount()+"份");
						}
						if(result.getChartList().get(6).getPriceFormat() != null){
							mTodayTurnover.setText(Double.parseDouble(result.getChartList().get(6).getPriceFormat())+"元");
						}
						if(result.getChartList().get(6).getCount() != null){
							mTodayCount.setText(result.getChartList().get(6).getCount()+"份");
						}
					}else{
						Toast.makeText(mMainActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mMainActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mMainActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Cancels with interrupt allowed and clears the outer field, so the next resume starts a
		 * new task.
		 */
		protected void Stop() {
			mChartListTask.cancel(true);
			mChartListTask = null;
		}
	}
}
