package com.wechat.order.net.data;

/**
 * Reply of GetOrderCount: the number of new orders.
 */
public class GetOrderCountResult extends BaseResult {
	/**
	 * Stays 0 when the reply leaves the field out.
	 */
	private int count;

	public int getCount() {
		return count;
	}
}
