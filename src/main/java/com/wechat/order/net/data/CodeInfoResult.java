package com.wechat.order.net.data;

/**
 * Reply of getCode: the verification code and the id of the user it belongs to.
 */
public class CodeInfoResult extends BaseResult {
	private String vcode;
	/**
	 * Sent as ModifyParam.userId when the new password is set.
	 */
	private String userId;

	public String getVcode() {
		return vcode;
	}

	public String getUserId() {
		return userId;
	}
}
