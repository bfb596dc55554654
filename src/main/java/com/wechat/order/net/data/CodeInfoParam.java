package com.wechat.order.net.data;

/**
 * Request for a verification code to reset a password.
 */
public class CodeInfoParam extends BaseParam {
	/**
	 * Sent together to identify the account the code is for.
	 */
	private String loginName;
	private String phone;

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
