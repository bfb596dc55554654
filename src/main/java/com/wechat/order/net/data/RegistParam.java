package com.wechat.order.net.data;

import java.io.File;

/**
 * Registration of a user with a store; the two images are sent as files.
 */
public class RegistParam extends BaseParam {
	private String loginName;
	private String password;
	private String realName;
	private String phone;
	private String storeName;
	private String storePhone;
	private String storePhone2;
	private String storePhone3;
	private String storePhone4;
	private String storeAddress;
	private File licenseImage;
	private File idCardImage;
	private String longitude;
	private String latitude;

	public void setLoginName(String loginName) {
		this.loginName = loginName;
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

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setStorePhone(String storePhone) {
		this.storePhone = storePhone;
	}

	public void setStorePhone2(String storePhone2) {
		this.storePhone2 = storePhone2;
	}

	public void setStorePhone3(String storePhone3) {
		this.storePhone3 = storePhone3;
	}

	public void setStorePhone4(String storePhone4) {
		this.storePhone4 = storePhone4;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public void setLicenseImage(File licenseImage) {
		this.licenseImage = licenseImage;
	}

	public void setIdCardImage(File idCardImage) {
		this.idCardImage = idCardImage;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
