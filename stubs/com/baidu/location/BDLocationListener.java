// Stand-in for the Baidu location SDK (4.x API) written from the app's callers: lets the app run without it.
package com.baidu.location;

/**
 * Receives what LocationClient reports (a null location means no fix).
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
