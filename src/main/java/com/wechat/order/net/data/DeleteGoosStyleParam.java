package com.wechat.order.net.data;

/**
 * Request that deletes one goods style of a store.
 */
public class DeleteGoosStyleParam extends BaseParam {
	/**
	 * Both ids are ints here, unlike the String storeId of other requests.
	 */
	private int storeId;
	private int styleId;

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}
}
