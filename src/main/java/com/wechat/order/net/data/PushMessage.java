/*
 * Pairs an int mid with an untyped Object msg, so readers must check or cast msg before use.
 */
package com.wechat.order.net.data;

public class PushMessage {
	private int mid;
	private Object msg;

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public Object getMsg() {
		return msg;
	}

	public void setMsg(Object msg) {
		this.msg = msg;
	}

	
}
