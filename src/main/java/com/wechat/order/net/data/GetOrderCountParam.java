package com.wechat.order.net.data;

/**
 * Request for the number of new orders of a store.
 */
public class GetOrderCountParam extends BaseParam {
	/**
	 * The store id as a String.
	 */
	private String storeId;

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
}
