package com.wechat.order.net.data;

/**
 * Request for a page of customers; customerId is the last id already shown, empty for the first page.
 */
public class CustomerParam extends BaseParam {
	private String storeId;
	private String keyword;
	private String groupName;
	/**
	 * Id of the last customer shown to get the next page; empty for the first page. keyword and
	 * groupName narrow the list.
	 */
	private String customerId;

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
}
