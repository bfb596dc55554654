/*
 * Extends BaseResult with one StoreInfo field named like its type; the setter assigns the given
 * reference directly.
 */
package com.wechat.order.net.data;

import com.wechat.order.data.StoreInfo;

public class UpdateStoreInfoResult extends BaseResult{

	private StoreInfo StoreInfo;

	public StoreInfo getStoreInfo() {
		return StoreInfo;
	}

	public void setStoreInfo(StoreInfo storeInfo) {
		StoreInfo = storeInfo;
	}
	
}
