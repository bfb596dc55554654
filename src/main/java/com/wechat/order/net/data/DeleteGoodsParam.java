package com.wechat.order.net.data;

/**
 * Request that deletes one goods item.
 */
public class DeleteGoodsParam extends BaseParam {
	/**
	 * An int id, unlike the String ids of orders and customers.
	 */
	private int goodsId;

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}
}
