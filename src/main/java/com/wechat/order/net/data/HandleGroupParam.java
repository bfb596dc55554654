/*
 * Carries the store id, the customer id and the target group name for one group change, plus the
 * action inherited from BaseParam.
 */
package com.wechat.order.net.data;

/**
 * Request that moves a customer to a group.
 */
public class HandleGroupParam extends BaseParam {
	private String storeId;
	private String customerId;
	private String groupName;

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
