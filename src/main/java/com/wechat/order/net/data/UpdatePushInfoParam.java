/*
 * Extends BaseParam with a user id and three more string identifiers plus an int device type, all
 * through plain accessors.
 */
package com.wechat.order.net.data;

public class UpdatePushInfoParam extends BaseParam {
	private String userId;
	private String pUid;
	private String pChannelid;
	/**
	 * deviceType starts at 3 rather than 0, so a param built without calling setDeviceType still
	 * carries 3; the setter accepts any int.
	 */
	private int deviceType = 3;
	private String pClientId;
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getpUid() {
		return pUid;
	}

	public void setpUid(String pUid) {
		this.pUid = pUid;
	}

	public String getpChannelid() {
		return pChannelid;
	}

	public void setpChannelid(String pChannelid) {
		this.pChannelid = pChannelid;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public String getpClientId() {
		return pClientId;
	}

	public void setpClientId(String pClientId) {
		this.pClientId = pClientId;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
}
