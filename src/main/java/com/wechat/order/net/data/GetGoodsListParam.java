package com.wechat.order.net.data;

/**
 * Request for a page of goods; goodsId is the last id already shown, null for the first page.
 */
public class GetGoodsListParam extends BaseParam {
	/**
	 * Integer so that null marks the first page; an int would always send 0.
	 */
	private Integer goodsId;
	private int storeId;

	public void setGoodsId(Integer goodsId) {
		this.goodsId = goodsId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
}
