package com.wechat.order.net.data;

/**
 * Fields every reply has: code (1 = done) and a message to show.
 */
public class BaseResult {
	/**
	 * 1 means done; for other values message is shown to the user.
	 */
	private int code;
	private String message;

	public BaseResult() {
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
