/*
 * Extends BaseResult with a single UserInfo field, named like its type, set and read directly.
 */
package com.wechat.order.net.data;

import com.wechat.order.data.UserInfo;

public class UpdateUserResult extends BaseResult {

    private UserInfo UserInfo;

	public UserInfo getUserInfo() {
		return UserInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		UserInfo = userInfo;
	}
    
}
