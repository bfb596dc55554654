package com.wechat.order.net.data;

/**
 * Request that changes the user's password or details.
 */
public class UpdateUserParam extends BaseParam {
	private String userId;
	private String originalPassword;
	private String password;
	private String realName;
	private String phone;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setOriginalPassword(String originalPassword) {
		this.originalPassword = originalPassword;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
