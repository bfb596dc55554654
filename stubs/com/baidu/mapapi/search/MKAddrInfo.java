// Stand-in for the Baidu map SDK (2.x API) written from the app's callers: lets the app run without it.
package com.baidu.mapapi.search;

import java.util.ArrayList;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Answer of MKSearch.geocode (type MK_GEOCODE: geoPt of the address) or MKSearch.reverseGeocode
 * (type MK_REVERSEGEOCODE: geoPt asked about, poiList with the nearest known place).
 */
public class MKAddrInfo {
	public static final int MK_GEOCODE = 0;
	public static final int MK_REVERSEGEOCODE = 1;

	public int type;
	public GeoPoint geoPt;
	public ArrayList<MKPoiInfo> poiList;
}
