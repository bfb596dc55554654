// Stand-in for the Baidu map SDK (2.x API) written from the app's callers: lets the app run without it.
package com.baidu.mapapi.search;

/**
 * A place found near a point by reverse geocoding.
 */
public class MKPoiInfo {
	public String address;
}
