package com.wechat.order.net.data;

/**
 * Request that searches the goods of a store.
 */
public class SearchGoodsParam extends BaseParam {
	private int storeId;
	private String keyword;

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
