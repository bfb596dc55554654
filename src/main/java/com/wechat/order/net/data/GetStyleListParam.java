package com.wechat.order.net.data;

/**
 * Request for the goods styles of a store.
 */
public class GetStyleListParam extends BaseParam {
	/**
	 * An int id, so a String store id must be parsed first.
	 */
	private int storeId;

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
}
