package com.wechat.order.data;

/**
 * A goods style (category) of a store, as the server sends it.
 */
public class GoodsStyle {
	/**
	 * Server id of the style; styleName is its label.
	 */
	private int id;
	private String styleName;

	public int getId() {
		return id;
	}

	public String getStyleName() {
		return styleName;
	}
}
