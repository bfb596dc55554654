/*
 * Extends BaseResult with one ShopResult.StoreList field named StoreInfo, null until set.
 */
package com.wechat.order.net.data;

public class StoreInfoResult extends BaseResult {
    private ShopResult.StoreList StoreInfo;

	public ShopResult.StoreList getStoreInfo() {
		return StoreInfo;
	}

	public void setStoreInfo(ShopResult.StoreList storeInfo) {
		StoreInfo = storeInfo;
	}
    
}
