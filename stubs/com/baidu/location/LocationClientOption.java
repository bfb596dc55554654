// Stand-in for the Baidu location SDK (4.x API) written from the app's callers: lets the app run without it.
package com.baidu.location;

/**
 * Location request options; they change nothing in the stand-in.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void disableCache(boolean disable) {
	}

	public void setNeedDeviceDirect(boolean need) {
	}
}
