package com.wechat.order.net.data;

import java.io.File;

/**
 * Request that changes store details; the images are sent as files.
 */
public class UpdateStoreInfoParam extends BaseParam {
	private String storeId;
	private String storeName;
	private String storeAddress;
	private String longitude;
	private String latitude;
	private String storePhone;
	private String storePhone2;
	private String storePhone3;
	private String storePhone4;
	private String sendDistance;
	private String sendPrice;
	private String sendTime;
	private String sendmoney;
	private String pagmoney;
	private String storeNotice;
	private String storeIntro;
	private String openflg;
	private String startTime;
	private String endTime;
	private String afternoonStartTime;
	private String afternoonEndTime;
	private String invoice;
	private String repertoryflg;
	private String delStoreDiscount;
	private String fullMoney;
	private String reduceMoney;
	private File storeLogo;
	private File image1;
	private File image2;
	private File idCardImage;
	private File licenseImage;

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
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

	public void setSendDistance(String sendDistance) {
		this.sendDistance = sendDistance;
	}

	public void setSendPrice(String sendPrice) {
		this.sendPrice = sendPrice;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setSendmoney(String sendmoney) {
		this.sendmoney = sendmoney;
	}

	public void setPagmoney(String pagmoney) {
		this.pagmoney = pagmoney;
	}

	public void setStoreNotice(String storeNotice) {
		this.storeNotice = storeNotice;
	}

	public void setStoreIntro(String storeIntro) {
		this.storeIntro = storeIntro;
	}

	public void setOpenflg(String openflg) {
		this.openflg = openflg;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setAfternoonStartTime(String afternoonStartTime) {
		this.afternoonStartTime = afternoonStartTime;
	}

	public void setAfternoonEndTime(String afternoonEndTime) {
		this.afternoonEndTime = afternoonEndTime;
	}

	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}

	public void setRepertoryflg(String repertoryflg) {
		this.repertoryflg = repertoryflg;
	}

	public void setDelStoreDiscount(String delStoreDiscount) {
		this.delStoreDiscount = delStoreDiscount;
	}

	public void setFullMoney(String fullMoney) {
		this.fullMoney = fullMoney;
	}

	public void setReduceMoney(String reduceMoney) {
		this.reduceMoney = reduceMoney;
	}

	public void setStoreLogo(File storeLogo) {
		this.storeLogo = storeLogo;
	}

	public void setImage1(File image1) {
		this.image1 = image1;
	}

	public void setImage2(File image2) {
		this.image2 = image2;
	}

	public void setIdCardImage(File idCardImage) {
		this.idCardImage = idCardImage;
	}

	public void setLicenseImage(File licenseImage) {
		this.licenseImage = licenseImage;
	}
}
