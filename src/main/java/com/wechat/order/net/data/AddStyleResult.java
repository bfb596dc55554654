/*
 * Extends BaseResult with one GoodsStyle field, exposed through a getter and setter and null until
 * set.
 */
package com.wechat.order.net.data;

import com.wechat.order.data.GoodsStyle;

public class AddStyleResult  extends BaseResult{
	private GoodsStyle goodsStyle;

	public GoodsStyle getGoodsStyle() {
		return goodsStyle;
	}

	public void setGoodsStyle(GoodsStyle goodsStyle) {
		this.goodsStyle = goodsStyle;
		
	}
}
