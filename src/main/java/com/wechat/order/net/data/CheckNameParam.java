package com.wechat.order.net.data;

/**
 * Request that checks whether a login name is free.
 */
public class CheckNameParam extends BaseParam {
	/**
	 * The name whose availability is checked.
	 */
	private String loginName;

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
}
