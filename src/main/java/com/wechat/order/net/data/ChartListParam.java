package com.wechat.order.net.data;

/**
 * Request for the sales chart of a store.
 */
public class ChartListParam extends BaseParam {
	/**
	 * A String id, unlike the int storeId of the goods requests.
	 */
	private String storeId;

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
}
