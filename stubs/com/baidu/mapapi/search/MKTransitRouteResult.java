// Stand-in for the Baidu map SDK (2.x API) written from the app's callers: lets the app run without it.
package com.baidu.mapapi.search;

/**
 * Result type of a search the app never makes; only named by MKSearchListener.
 */
public class MKTransitRouteResult {
}
