package com.wechat.order.net.data;

/**
 * Fields every request sends; action names the server operation.
 */
public class BaseParam {
	/**
	 * Set before sending; each subclass adds the fields of its operation.
	 */
	private String action;

	public BaseParam() {
	}

	public void setAction(String action) {
		this.action = action;
	}
}
