/*
 * Carries the filters for one page of orders: user and store, page size, order state, an optional
 * keyword and the last id already shown. Every value is a string, so numbers such as the page size
 * are passed as text.
 */
package com.wechat.order.net.data;

/**
 * Request for a page of orders; orderId is the last id already shown.
 */
public class OrderParam extends BaseParam {
	private String userId;
	private String storeId;
	private String pageSize;
	private String orderType;
	private String orderId;
	private String keyword;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
