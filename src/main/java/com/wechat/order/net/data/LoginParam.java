/*
 * Carries the login name and password of one sign-in, plus the action inherited from BaseParam.
 */
package com.wechat.order.net.data;

/**
 * Sign-in request.
 */
public class LoginParam extends BaseParam {
	private String loginName;
	private String password;

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
