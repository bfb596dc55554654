package com.wechat.order.net.data;

/**
 * Request for the details of one order.
 */
public class OrderDetailParam extends BaseParam {
	/**
	 * The order id as a String.
	 */
	private String orderId;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
