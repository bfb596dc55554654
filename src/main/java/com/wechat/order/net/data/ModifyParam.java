package com.wechat.order.net.data;

/**
 * Request that sets a new password after a verification code.
 */
public class ModifyParam extends BaseParam {
	/**
	 * The userId from the getCode reply.
	 */
	private String userId;
	private String password;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
