/*
 * Lets the user pick a place on a Baidu map and returns its address and coordinates to the calling
 * screen. On create it shows a cancellable progress dialog and configures a LocationClient, which
 * onResume then starts. A location fix or a single tap on the map stores longitude and latitude
 * strings in mLon and mLat and passes the point to MKSearch.reverseGeocode. MySearchListener then
 * stores the first POI address in mAddress and redraws one marker overlay with an address label
 * above it. The title bar's done button puts address, lon and lat into the result intent and
 * finishes.
 */
package com.wechat.order.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.view.TitleBar;

public class SelectMapActivity extends BaseActivity {
	private MapView mMapView = null;
	private MKSearch mMKSearch = null;
	private MapController mMapController;
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Last reverse-geocoded address, or "暂无" when the lookup found no POI; null until the first
	 * successful lookup.
	 */
	private String mAddress;
	/**
	 * Kept as decimal strings because they go straight into the result intent; onReceiveLocation
	 * parses them back to doubles.
	 */
	private String mLon, mLat;// 经纬度
	private TextView mAddressTextView;// 地址
	private Drawable mAddressDra;// 地址标志标签的背景
	private MapView.LayoutParams mAddressParams;
	private TitleBar mTitleBar;
	private ImageView mMyLocation;// 回到我的位置
	private ProgressDialog dialog;
	/**
	 * Counts location callbacks that arrived with a null fix; it is never reset.
	 */
	private int mlLocationCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mMKSearch = new MKSearch();
		// The search listener is registered here, before any reverseGeocode call, using the map
		// manager shared through OrderApplication.
		mMKSearch.init(OrderApplication.mBMapManager, new MySearchListener());
		setContentView(R.layout.map_layout);
		dialog = new ProgressDialog(this);
		// Touches outside cannot cancel the dialog; only the back key can, and that finishes the
		// activity through the listener below.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("定位中...");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				SelectMapActivity.this.finish();
			}
		});
		dialog.show();
		// One label is created and reused; onGetAddrResult removes and re-adds it so that only one
		// copy is ever on the map.
		mAddressTextView = new TextView(this);
		findViews();
		initViews();
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// Baidu's bd09ll coordinates, matching the coordinate system of the map's GeoPoints.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.disableCache(true);
		option.setNeedDeviceDirect(true);
		// The client is only configured here; onResume starts it and requests the first fix.
		mLocationClient.setLocOption(option);
	}

	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMyLocation = (ImageView) findViewById(R.id.my_location_btn);
	}

	private void initViews() {
		// 不显示内置的缩放控件
		mMapView.setBuiltInZoomControls(false);
		mMapView.setSatellite(false);// 不使用卫星图
		mMapView.regMapTouchListner(new MyMKMapTouchListener());

		mTitleBar.setTitle("地图");
		mTitleBar.setLeftButton(R.drawable.title_back_icon,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						SelectMapActivity.this.finish();
					}
				});
		mTitleBar.setRightDoneButton(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(SelectMapActivity.this,
						RegistShopActivity.class);
				// With no real address, all three extras are sent as empty strings, so the caller
				// gets blanks instead of the placeholder text.
				if (mAddress == null || mAddress.equals("暂无")) {
					mAddress = "";
					mLon = "";
					mLat = "";
				}
				intent.putExtra("address", mAddress);
				intent.putExtra("lon", mLon);
				intent.putExtra("lat", mLat);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		mMyLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener stops the client after each fix, so every tap here starts it again
				// and yields one new fix that re-centres the map.
				mLocationClient.start();
			}
		});
	}

	@Override
	protected void onResume() {

		// On each resume the client is started and asked for a fix; onStop stops it again.
		mLocationClient.start();
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
		// The map view and the shared map manager follow the activity lifecycle and are paused and
		// stopped in onPause.
		mMapView.onResume();
		if (OrderApplication.mBMapManager != null) {
			OrderApplication.mBMapManager.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		if (OrderApplication.mBMapManager != null) {
			OrderApplication.mBMapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the map view and the search object; nothing may use them after this point.
		mMapView.destroy();
		mMapView = null;
		if (mMKSearch != null) {
			mMKSearch.destory();
			mMKSearch = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		mLocationClient.stop();
		super.onStop();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Last fix as a GeoPoint, used for centring the map and for the reverse geocode.
		 */
		GeoPoint mGeoPoint;

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Doubles become strings by concatenation, e.g. 113.5 + "" gives "113.5".
				mLon = location.getLongitude() + "";
				mLat = location.getLatitude() + "";
			} else {
				Toast.makeText(SelectMapActivity.this, "服务器正忙，请稍候再试！",
						Toast.LENGTH_SHORT).show();
				// On a null fix the fixed fallback coordinates below are used and the failure is
				// counted.
				mLon = "113.64683210849762 ";
				mLat = "34.75486660782171";
				mlLocationCount++;
				// Only when the count is exactly 10 does the listener return early, leaving the
				// dialog up and the map unmoved; every other count goes on with the fallback
				// point.
				if (mlLocationCount == 10) {
					return;
				}
			}
			dialog.dismiss();
			Log.i("info", mlLocationCount + "");
			// GeoPoint takes microdegrees: degrees times 1e6, truncated to int, so 34.75 becomes
			// 34750000.
			mGeoPoint = new GeoPoint(
					(int) (Double.parseDouble(mLat) * 1e6), (int) (Double
							.parseDouble(mLon) * 1e6));
			mMapView.getController().animateTo(mGeoPoint);// 使地图控制器动画平滑的移动MapView的中心点（MapView.getCenter()
			// ）到指定地理坐标点(参数geoPoint)。
			mMapController = mMapView.getController();
			mMapController.setCenter(mGeoPoint);
			mMapController.setZoom(13f);
			// Stopping after a single fix means that later fixes need start() again, from onResume
			// or the my-location button.
			mLocationClient.stop();
			// The result arrives in MySearchListener.onGetAddrResult, which sets mAddress and
			// moves the marker.
			mMKSearch.reverseGeocode(mGeoPoint);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	private class MyMKMapTouchListener implements MKMapTouchListener {

		@Override
		public void onMapClick(GeoPoint arg0) {
			// Converts microdegrees back to degrees, e.g. 113646832 / 1e6 gives "113.646832".
			mLon = arg0.getLongitudeE6() / 1e6 + "";
			mLat = arg0.getLatitudeE6() / 1e6 + "";
			// A tap replaces the stored point, so the done button returns the last tapped place
			// rather than the device fix.
			mMKSearch.reverseGeocode(arg0);
		}

		@Override
		public void onMapDoubleClick(GeoPoint arg0) {

		}

		@Override
		public void onMapLongClick(GeoPoint arg0) {

		}

	}

	/**
	 * Holds the single address marker; tapping an item logs its index and reports it as handled.
	 */
	private class OverlayTest extends ItemizedOverlay<OverlayItem> {

		public OverlayTest(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		@Override
		protected boolean onTap(int i) {
			System.out.println("item onTap: " + i);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			super.onTap(pt, mapView);
			return false;
		}
	}

	private class MySearchListener implements MKSearchListener {
		/**
		 * 根据经纬度返回地址
		 */
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A non-zero code is shown in a toast, and mAddress and the marker stay as they were.
			if (error != 0) {// 0表示查询地址已成功
				Toast.makeText(SelectMapActivity.this, String.format("错误号：%d", error), Toast.LENGTH_SHORT)
						.show();
			} else {
				// 将地图移动至检索的经纬度
				mMapView.getController().animateTo(res.geoPt);
				// Only the coordinates are shown for a forward geocode; this class only issues
				// reverseGeocode calls.
				if (res.type == MKAddrInfo.MK_GEOCODE) {// 地址查询经纬度
					String strInfo = String.format(
							"纬度：%f 经度：%f",
							res.geoPt.getLatitudeE6() / 1e6,
							res.geoPt.getLongitudeE6() / 1e6);
					Toast.makeText(SelectMapActivity.this, strInfo,
							Toast.LENGTH_SHORT).show();
				}
				if (res.type == MKAddrInfo.MK_REVERSEGEOCODE) {// 经纬度查询地址
					// 设置标志物
					if (res.poiList != null && res.poiList.size() > 0) {
						mAddress = res.poiList.get(0).address;
					}else{
						mAddress="暂无";
					}
					OverlayItem item = new OverlayItem(res.geoPt, "", "");// 指定地址的覆盖物
					mAddressDra = getResources().getDrawable(
							R.drawable.map_address_icon);
					OverlayTest itemOverlay = new OverlayTest(mAddressDra,
							mMapView);
					// Clearing first keeps at most one marker overlay on the map.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(itemOverlay);
					itemOverlay.addItem(item);
					// 覆盖位置的显示
					mAddressParams = new MapView.LayoutParams(
							MapView.LayoutParams.WRAP_CONTENT,
							MapView.LayoutParams.WRAP_CONTENT, res.geoPt, 0,
							-mAddressDra.getMinimumHeight(), MapView.LayoutParams.BOTTOM_CENTER);
					mAddressTextView.setText(mAddress);
					mAddressTextView.setTextSize(20);
					mAddressTextView.setBackgroundResource(R.drawable.map_address_bg);
					// A view that already has a parent cannot be added again, so the previous
					// label is removed first.
					mMapView.removeView(mAddressTextView);
					mMapView.addView(mAddressTextView, mAddressParams);
					// Redraws the map so the new overlay and label appear.
					mMapView.refresh();
				}
			}
		}

		/**
		 * The remaining search callbacks are left empty because only reverse geocoding is
		 * requested.
		 */
		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}

	}
}
