/*
 * Shows one order's details and lets the user print it or mark it for delivery. On creation a
 * background task fetches the goods and order info for the "orderid" extra from the order servlet.
 * The header fields are filled from intent extras, not from the server result. After the next
 * layout pass, rows for the goods and extras are appended to the list. The "ordertype" extra
 * decides which of the print and deliver buttons are visible. Pressing deliver sends a handle
 * request of type "2" and hides the button on success. Both back paths then return the order id to
 * the caller. mDetailResult is shared by the fetch, the print button and row building.
 */
package com.wechat.order.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.common.Printer;
import com.wechat.order.net.data.BaseResult;
import com.wechat.order.net.data.HandleOrderParam;
import com.wechat.order.net.data.OrderDetailParam;
import com.wechat.order.net.data.OrderDetailResult;
import com.wechat.order.net.data.OrderList;
import com.wechat.order.util.CommonUtils;
import com.wechat.order.view.TitleBar;

import java.util.List;

public class OrderDetailedActivity extends BaseActivity {
	private TitleBar mTitleBar;
	private TextView mOrderTime;
	private TextView mUserName;
	private TextView mUserPhone;
	
	private TextView mUserAddress;
	private TextView mUserPSInfo;
	private LinearLayout mOrderListLayout;
	private TextView mOrderNum;
	private TextView mOrderPrice;
	private Button mPrintBtn;
	
	private TextView mInvice;
	
	/**
	 * 拨打电话
	 */
	private LinearLayout mCallPhone;
	/**
	 * 配送订单
	 */
	private Button mWaitBtn;
	private OrderDetailTask mDetailTask;
	/**
	 * Written on the background thread in doInBackground whenever the request returns, even when
	 * the code is not 1. It is read by the print click and by AddGroup.
	 */
	private OrderDetailResult mDetailResult;
	/**
	 * Points at the latest deliver request, since each click creates a new task. The dialog's
	 * cancel listener uses it to stop that request.
	 */
	private HandleOrderTask mHandleOrderTask;
	private TextView mInviceTitle;
	private View mInviceView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be found before initViews attaches listeners, and the fetch starts last. The
		// empty parameter array is ignored because doInBackground builds its own param from the
		// intent.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detailed_layout);
		findViews();
		initViews();
		mDetailTask = new OrderDetailTask();
		mDetailTask.execute(new OrderDetailParam[] {});
	}
	
	private void findViews(){
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mOrderTime = (TextView) findViewById(R.id.order_time);
		mUserName = (TextView) findViewById(R.id.order_user_name);
		mUserPhone = (TextView) findViewById(R.id.order_user_phone);
		mUserAddress = (TextView) findViewById(R.id.order_user_address);
		mUserPSInfo = (TextView) findViewById(R.id.order_user_ps);
		mOrderListLayout = (LinearLayout) findViewById(R.id.order_list_layout);
		mOrderNum = (TextView) findViewById(R.id.order_num);
		mOrderPrice = (TextView) findViewById(R.id.order_price);
		mPrintBtn = (Button) findViewById(R.id.print);
		mWaitBtn = (Button) findViewById(R.id.send);
		mCallPhone = (LinearLayout) findViewById(R.id.call_phone);
		mInvice = (TextView) findViewById(R.id.invice);
		mInviceTitle = (TextView) findViewById(R.id.invoice_title);
		mInviceView = (View) findViewById(R.id.iamge);
		
	}
	
	private void initViews(){
		mTitleBar.setTitle("订单详情");
		mTitleBar.setLeftButton(R.drawable.title_back_icon, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View view) {
				// Returns the order id only when the order arrived as type "1" and the deliver
				// button is now hidden, as it is after a successful deliver request. This rule is
				// shared with onKeyDown.
				if(mWaitBtn.getVisibility() == View.GONE && "1".equals(getIntent().getStringExtra("ordertype"))){
					Intent intent = new Intent();
					intent.putExtra("id", getIntent().getStringExtra("orderid"));
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
		
		mCallPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone extra is appended unchanged to a tel: URI. ACTION_DIAL opens the
				// dialer with the number filled in, without placing the call.
				Uri uri = Uri.parse("tel:"+getIntent().getStringExtra("orderphone"));
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
		
		mPrintBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Until the fetch has stored a result, the click does nothing. The printed header
				// is rebuilt from the intent extras and passed with the store info held in
				// OrderApplication.
				if(mDetailResult != null){
					OrderList orderList = new OrderList();
					orderList.setAddress(getIntent().getStringExtra("orderaddress"));
					orderList.setOrderNumber(getIntent().getStringExtra("ordernum"));
					orderList.setOrderRemark(getIntent().getStringExtra("orderRemark"));
					orderList.setPhone(getIntent().getStringExtra("orderphone"));
					orderList.setUpdateTime(getIntent().getStringExtra("ordertime"));
					orderList.setName(getIntent().getStringExtra("ordername"));
					Printer.printer(OrderDetailedActivity.this, mDetailResult, OrderApplication.mStoreInfo, orderList);
				}
			}
		});
		
		mWaitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type "2" makes HandleOrderTask hide this button and show a success toast. A
				// click does not check whether an earlier request is still running.
				mHandleOrderTask = new HandleOrderTask("2");
				mHandleOrderTask.execute(new HandleOrderParam[]{});
			}
		});
		
	}
	
	/**
	 * Appends to mOrderListLayout one inflated row per goods item, then one extras block whose
	 * sections appear according to the order info. The width argument is mOrderNum's measured
	 * width and is set as the width of the quantity text in the drink, cola and jiaduobao
	 * sections. Rows are appended, never replaced, so a second call would duplicate them.
	 */
	private void AddGroup(List<OrderDetailResult.GoodsList> goodsLists, int width) {
		for (int i = 0; i < goodsLists.size(); i++) {
			ViewHolder holder = new ViewHolder();
			View v = getLayoutInflater().inflate(R.layout.order_detailed_list_item, null);
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.price = (TextView) v.findViewById(R.id.price);
			holder.num = (TextView) v.findViewById(R.id.num);
			
			holder.name.setText(goodsLists.get(i).getGoodName());
			// The price string is parsed as a double before formatting, so a non-numeric price
			// throws NumberFormatException and stops the remaining rows.
			holder.price.setText("单价：￥"+CommonUtils.formatDouble(Double.parseDouble(goodsLists.get(i).getGoodPrice())));
			holder.num.setText("数量："+goodsLists.get(i).getGoodCount());
			mOrderListLayout.addView(v);
		}
		// The holder only groups local references for this one inflation; it is not stored on the
		// view.
		ViewHolder holder = new ViewHolder();
		View v = getLayoutInflater().inflate(R.layout.onsale_layout, null);
		
		holder.drink_layout = (LinearLayout) v.findViewById(R.id.drink);
		holder.cola_layout = (LinearLayout) v.findViewById(R.id.cola);
		holder.jiaduobao_layout = (LinearLayout) v.findViewById(R.id.jiaduobao);
		holder.reduce_layout = (LinearLayout) v.findViewById(R.id.reduce);
		holder.newcustomereduce_layout = (LinearLayout) v.findViewById(R.id.newcustomereduce);
		holder.man_jian_layout = (LinearLayout) v.findViewById(R.id.man_jian_layout);
		holder.page_layout = (LinearLayout) v.findViewById(R.id.pagemoney);
		holder.send_layout = (LinearLayout) v.findViewById(R.id.sendmoney);
		
		holder.drink_price = (TextView) v.findViewById(R.id.drink_price);
		holder.cola_price = (TextView) v.findViewById(R.id.cola_price);
		holder.jiaduobao_price = (TextView) v.findViewById(R.id.jiaduobao_price);
		holder.reduce_price = (TextView) v.findViewById(R.id.reduce_price);
		holder.page_price = (TextView) v.findViewById(R.id.page_price);
		holder.send_price = (TextView) v.findViewById(R.id.send_price);
		holder.newcustomereduce_price = (TextView) v.findViewById(R.id.newcustomereduce_price);
		holder.man_jian = (TextView) v.findViewById(R.id.man_jian);
		holder.man_jian_price = (TextView) v.findViewById(R.id.man_jian_price);
		
		holder.drink_num = (TextView) v.findViewById(R.id.drink_num);
		holder.cola_num = (TextView) v.findViewById(R.id.cola_num);
		holder.jiaduobao_num = (TextView) v.findViewById(R.id.jiaduobao_num);
		
		
		holder.send_txt = (TextView) v.findViewById(R.id.send_txt);
		
		// Each of these three flags shows its free section, priced 0.00 with quantity 1, only when
		// it equals exactly 1. Any other value leaves the section as the layout defines it.
		if(mDetailResult.getOrderInfo().getDrink() == 1){
			holder.drink_layout.setVisibility(View.VISIBLE);
			holder.drink_price.setText("单价：￥0.00");
			holder.drink_num.getLayoutParams().width = width;
			holder.drink_num.setText("数量：1");
		}
		
		
		if(mDetailResult.getOrderInfo().getCola() == 1){
			holder.cola_layout.setVisibility(View.VISIBLE);
			holder.cola_price.setText("单价：￥0.00");
			holder.cola_num.getLayoutParams().width = width;
			holder.cola_num.setText("数量：1");
			
		}
		
		if(mDetailResult.getOrderInfo().getJiaduobao() == 1){
			holder.jiaduobao_layout.setVisibility(View.VISIBLE);
			holder.jiaduobao_price.setText("单价：￥0.00");
			holder.jiaduobao_num.getLayoutParams().width = width;
			holder.jiaduobao_num.setText("数量：1");
			
		}
		
		// A reduce flag of 1 shows a fixed minus 3.00 line, whatever the other amounts are.
		if(mDetailResult.getOrderInfo().getReduce() == 1){
			holder.reduce_layout.setVisibility(View.VISIBLE);
			holder.reduce_price.setText("单价：￥-3.00");
		}
		// Only a positive new-customer amount is shown, and it is printed with a leading minus.
		if(mDetailResult.getOrderInfo().getNewcustomereduce() > 0){
			holder.newcustomereduce_layout.setVisibility(View.VISIBLE);
			holder.newcustomereduce_price.setText("单价：￥-"+mDetailResult.getOrderInfo().getNewcustomereduce()+"元");
		}
		
		// Any non-zero pagmoney is shown, including a negative one.
		if(mDetailResult.getOrderInfo().getPagmoney() != 0){
			holder.page_layout.setVisibility(View.VISIBLE);
			holder.page_price.setText("单价：￥"+mDetailResult.getOrderInfo().getPagmoney()+"元");
		}
		
		// The delivery section is always made visible. With a positive free-delivery threshold it
		// shows that threshold and a zero fee, without comparing it to the order total. Otherwise
		// it shows sendmoney as the fee.
		if(mDetailResult.getOrderInfo().getFreesendmoney() > 0){
			holder.send_layout.setVisibility(View.VISIBLE);
			holder.send_txt.setText("满"+mDetailResult.getOrderInfo().getFreesendmoney()+"免配送费");
			holder.send_price.setText("单价：￥0元");
		}else{
			holder.send_layout.setVisibility(View.VISIBLE);
			holder.send_price.setText("单价：￥"+mDetailResult.getOrderInfo().getSendmoney()+"元");
		}
		
		// The full-reduce section appears only when the result carries a discount object. The same
		// two values build both the negative price and the 满…减… text.
		if(mDetailResult.getDiscount() != null){
			holder.man_jian_layout.setVisibility(View.VISIBLE);
			holder.man_jian_price.setText("单价：￥-"+mDetailResult.getDiscount().getReduceMoney()+"元");
			holder.man_jian.setText("满"+mDetailResult.getDiscount().getFullMoney()+"减"+mDetailResult.getDiscount().getReduceMoney()+"元");
		}
		
		// The extras block is added after every goods row, so it always ends the list.
		mOrderListLayout.addView(v);
	}
	
	
	/**
	 * Groups view references for one inflation. Goods rows use name, price and num; the extras
	 * block uses the other fields.
	 */
	class ViewHolder{
		TextView name;
		TextView price;
		TextView num;
		
		LinearLayout drink_layout;
		TextView drink_num;
		TextView drink_price;
		
		LinearLayout cola_layout;
		TextView cola_num;
		TextView cola_price;
		
		LinearLayout jiaduobao_layout;
		TextView jiaduobao_num;
		TextView jiaduobao_price;
		
		LinearLayout reduce_layout;
		TextView reduce_price;
		
		LinearLayout newcustomereduce_layout;
		TextView newcustomereduce_price;
		
		LinearLayout page_layout;
		TextView page_price;
		
		LinearLayout send_layout;
		TextView send_txt;
		TextView send_price;
		
		LinearLayout man_jian_layout;
		TextView man_jian;
		TextView man_jian_price;
	}
	
	/**
	 * Fetches the order detail and then fills the screen. The progress dialog stays up until
	 * onPostExecute dismisses it.
	 */
	private class OrderDetailTask extends AsyncTask<OrderDetailParam, Void, OrderDetailResult>{
		JSONAccessor accessor;
		ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(OrderDetailedActivity.this);
			progressDialog.setMessage("加载中…");
			progressDialog.setCanceledOnTouchOutside(false);
			// Back cancels the dialog but a touch outside does not. Cancelling calls Stop, which
			// cancels the task with interruption and clears mDetailTask.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if(mDetailTask != null){
						mDetailTask.Stop();
					}
				}
			});
			progressDialog.show();
		}

		@Override
		protected OrderDetailResult doInBackground(OrderDetailParam... arg0) {
			accessor = new JSONAccessor(OrderDetailedActivity.this, 1);
			accessor.enableJsonLog(true);
			OrderDetailParam param = new OrderDetailParam();
			param.setAction("GetOrderDetail");
			param.setOrderId(getIntent().getStringExtra("orderid"));
			// The result is stored in the field as well as returned, so the print button can use
			// it later.
			mDetailResult = accessor.execute("http://203.0.113.15/weixinOrder/OrderServlet", param, OrderDetailResult.class);
			return mDetailResult;
		}
		
		@Override
		protected void onPostExecute(final OrderDetailResult result) {
			// Cleared first so the dialog's cancel listener no longer reaches a finished task.
			mDetailTask = null;
			if (result != null) {
				// Views are filled only when the goods list is present and the code is 1.
				// Otherwise the server message is toasted. A null result means the request failed
				// and net_error is shown.
				if(result.getGoodsList() != null && result.getCode()==1){
					
					//下单时间
					if(getIntent().getStringExtra("ordertime") != null){
						// Drops the last three characters of the time, so a value ending 12:30:45
						// shows as 12:30. A value shorter than three characters would throw
						// StringIndexOutOfBoundsException.
						mOrderTime.setText("下单时间："+getIntent().getStringExtra("ordertime").substring(0, getIntent().getStringExtra("ordertime").length()-3));
					}
					
					//配送人姓名
					if(getIntent().getStringExtra("ordername")!= null){
						mUserName.setText(getIntent().getStringExtra("ordername"));
					}
					
					//配送人电话
					if(getIntent().getStringExtra("orderphone")!= null){
						mUserPhone.setText(getIntent().getStringExtra("orderphone"));
					}
					
					//配送人地址
					if(getIntent().getStringExtra("orderaddress")!= null){
						
						mUserAddress.setText("配送地址："+getIntent().getStringExtra("orderaddress"));
					}
					
					//配送人备注
					if(getIntent().getStringExtra("orderRemark")!= null){
						
						mUserPSInfo.setText(getIntent().getStringExtra("orderRemark"));
					}
					
					//订单号
					if(getIntent().getStringExtra("ordernum")!= null){
						mOrderNum.setText("订单号："+getIntent().getStringExtra("ordernum"));
					}
					
					// An invoice flag of 1 shows the invoice label, title and image view. Any
					// other value hides all three and clears the title.
					if(result.getOrderInfo().getInvoice() == 1){
						mInvice.setVisibility(View.VISIBLE);
						mInviceTitle.setVisibility(View.VISIBLE);
						mInviceTitle.setText(result.getOrderInfo().getInvoicetitle());
						mInviceView.setVisibility(View.VISIBLE);
					}else{
						mInvice.setVisibility(View.GONE);
						mInviceTitle.setVisibility(View.GONE);
						mInviceTitle.setText("");
						mInviceView.setVisibility(View.GONE);
						
					}
					
					
					// Goods rows need mOrderNum's width, which is known only after layout, so
					// building waits for the next global layout. The listener removes itself first
					// so the rows are added once.
					mOrderNum.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						
						@Override
						public void onGlobalLayout() {	
							// 这里才可以获取到组件尺寸
							mOrderNum.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							AddGroup(result.getGoodsList(), mOrderNum.getWidth());				
						}
					});
					
					//订单金额
					if(getIntent().getStringExtra("orderprice")!= null){
						
						mOrderPrice.setText(getIntent().getStringExtra("orderprice"));
					}
					
					if(getIntent().getStringExtra("ordertype")!= null){
						
						// Type 1 shows both buttons, 2 shows print only, and 0 and 3 hide both.
						// Any other number leaves the buttons as the layout set them. A
						// non-numeric type throws NumberFormatException.
						switch (Integer.parseInt(getIntent().getStringExtra("ordertype"))) {
						case 0:		//已完成
							mWaitBtn.setVisibility(View.GONE);
							mPrintBtn.setVisibility(View.GONE);
							break;
						case 1:			//待配送
							mWaitBtn.setVisibility(View.VISIBLE);
							mPrintBtn.setVisibility(View.VISIBLE);
							break;
						case 2:		//配送中
							
							mWaitBtn.setVisibility(View.GONE);
							mPrintBtn.setVisibility(View.VISIBLE);
							break;
						case 3:		//已取消
							
							mWaitBtn.setVisibility(View.GONE);
							mPrintBtn.setVisibility(View.GONE);
							break;
						}
					}
				}else{
					Toast.makeText(OrderDetailedActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(OrderDetailedActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
			// Reached on every path through this method, so the dialog is always dismissed after a
			// completed fetch.
			progressDialog.dismiss();
		}
		
		/**
		 * Called only from the dialog's cancel listener, which checks that mDetailTask is
		 * non-null.
		 */
		protected void Stop(){
			mDetailTask.cancel(true);
			mDetailTask = null;
		}
	}
	
	/**
	 * Sends a HandleOrder request for the intent's order id with the given type, then updates the
	 * deliver button from the reply.
	 */
	private class HandleOrderTask extends AsyncTask<HandleOrderParam, Void, BaseResult>{
		JSONAccessor accessor;
		ProgressDialog progressDialog;
		private String orderType;
		
		public HandleOrderTask(String orderType) {
			this.orderType = orderType;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(OrderDetailedActivity.this);
			progressDialog.setMessage("操作中…");
			// Unlike the fetch dialog, this one keeps the default cancel settings. Its cancel
			// listener stops the latest request through Stop.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if(mHandleOrderTask != null){
						mHandleOrderTask.Stop();
					}
				}
			});
			progressDialog.show();
		}

		@Override
		protected BaseResult doInBackground(HandleOrderParam... arg0) {
			accessor = new JSONAccessor(OrderDetailedActivity.this, 1);
			HandleOrderParam param = new HandleOrderParam();
			param.setAction("HandleOrder");
			param.setOrderId(getIntent().getStringExtra("orderid"));
			param.setOrderType(orderType);
			// Uses the same endpoint as the detail fetch; only the action and the type differ.
			return accessor.execute("http://203.0.113.15/weixinOrder/OrderServlet", param, BaseResult.class);
		}
		
		@Override
		protected void onPostExecute(BaseResult result) {
			// Dismissed before the result is examined, so the dialog closes even when an error
			// toast follows.
			progressDialog.dismiss();
			if (result != null) {
				if(result.getCode()==1){
					// orderType must be numeric. Only "2" is sent from this class. Types 1 and 3
					// would show or hide the button without a toast, and other values change
					// nothing.
					switch(Integer.parseInt(orderType)){
						case 1:			//待配送
							mWaitBtn.setVisibility(View.VISIBLE);
							
							break;
						case 2:		//配送中
							
							mWaitBtn.setVisibility(View.GONE);
							Toast.makeText(OrderDetailedActivity.this, "配送成功", Toast.LENGTH_SHORT).show();
							break;
						case 3:		//已取消
							
							mWaitBtn.setVisibility(View.GONE);
							break;
					}
				}else{
					Toast.makeText(OrderDetailedActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(OrderDetailedActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Called only from the dialog's cancel listener, after it checks that mHandleOrderTask is
		 * non-null.
		 */
		protected void Stop(){
			mHandleOrderTask.cancel(true);
			mHandleOrderTask = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same return-result rule as the title bar's back
		// button. Returning true consumes the event; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mWaitBtn.getVisibility() == View.GONE && "1".equals(getIntent().getStringExtra("ordertype"))){
				Intent intent = new Intent();
				intent.putExtra("id", getIntent().getStringExtra("orderid"));
				setResult(RESULT_OK, intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
