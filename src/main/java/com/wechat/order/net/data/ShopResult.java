package com.wechat.order.net.data;

/**
 * Only holds the StoreList type that StoreInfoResult names.
 */
public class ShopResult extends BaseResult {

	/**
	 * A store entry; no fields are used.
	 */
	public static class StoreList {
	}
}
