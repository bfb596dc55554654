// Stand-in for the Baidu location SDK (4.x API) written from the app's callers: lets the app run without it.
package com.baidu.location;

/**
 * A position fix reported by LocationClient.
 */
public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;

	public BDLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
