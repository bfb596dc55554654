/*
 * Extends BaseResult with a user record and a store record, each a plain field with a getter and
 * setter.
 */
package com.wechat.order.net.data;

import com.wechat.order.data.StoreInfo;
import com.wechat.order.data.UserInfo;

public class LoginResult extends BaseResult {
    /**
     * The fields share their type names, so a bare UserInfo or StoreInfo used as an expression
     * here means the field.
     */
    private UserInfo UserInfo;
    private StoreInfo StoreInfo;
	public UserInfo getUserInfo() {
		return UserInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		UserInfo = userInfo;
	}
	public StoreInfo getStoreInfo() {
		return StoreInfo;
	}
	public void setStoreInfo(StoreInfo storeInfo) {
		StoreInfo = storeInfo;
	}
    
}
