package com.wechat.order.net.data;

import java.util.List;

/**
 * Reply of GetOrderList / SearchOrder: a page of orders and how many are left.
 */
public class OrderResult extends BaseResult {
	private List<OrderList> orderList;
	private String remainCount;

	public List<OrderList> getOrderList() {
		return orderList;
	}

	public String getRemainCount() {
		return remainCount;
	}
}
