package com.wechat.order.net.data;

/**
 * Request that changes the state of an order.
 */
public class HandleOrderParam extends BaseParam {
	private String orderId;
	/**
	 * The state to set, as a string code.
	 */
	private String orderType;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
}
