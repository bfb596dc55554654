/*
 * Holds store data in two roles. Objects made by Gson or the no-arg constructor are plain values.
 * The Context constructor makes a holder that loads the last saved JSON from SharedPreferences and
 * copies it into itself field by field. saveStoreInfo and setOpenflg write the whole object back
 * as JSON, and delStoreInfo clears the file and resets the fields by copying an empty instance.
 */
package com.wechat.order.data;

import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * A store as the server sends it, and, when built with a Context, the signed-in user's store kept
 * as JSON in the SharedPreferences file "PrefsStoreFile".
 */
public class StoreInfo {
	private static final String PREFS_NAME = "PrefsStoreFile";
	private static final String PREF_KEY_STORE = "PREF_KEY_STORE";

	private String id;
	private String storeName;
	private String storeAddress;
	private String storePhone;
	private String storePhone2;
	private String storePhone3;
	private String storePhone4;
	private String storeLogo;
	private String image1;
	private String image2;
	private String image3;
	private String idCardImage;
	private String licenseImage;
	private String openflg;
	private String serviceTime;
	private String sendDistance;
	private String sendPrice;
	private String sendmoney;
	private String pagmoney;
	private int invoice;
	private int repertoryflg;
	private String sendTime;
	private String startTime;
	private String endTime;
	private String afternoonStartTime;
	private String afternoonEndTime;
	private String storeStar;
	private String environment;
	private String storeNotice;
	private String storeIntro;
	private String longitude;
	private String latitude;
	private List<StoreDiscounts> storeDiscounts;

	/**
	 * transient keeps Gson from writing the context in save; it is null on plain values, so
	 * getPrefs, save and the methods calling them need an object made with the Context
	 * constructor.
	 */
	private transient Context context;

	public StoreInfo() {
	}

	/**
	 * Holder of the current store: loads what was saved last.
	 */
	public StoreInfo(Context context) {
		// The application context is kept so that a long-lived holder does not pin an activity.
		this.context = context.getApplicationContext();
		// With no saved JSON, every field stays at its default, null or 0.
		String json = getPrefs().getString(PREF_KEY_STORE, null);
		if (json != null) {
			copyFrom(new Gson().fromJson(json, StoreInfo.class));
		}
	}

	private SharedPreferences getPrefs() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Copies each persisted field by hand; a field added to the class must also be added here, or
	 * it is lost on load, save and delete. storeDiscounts is shared by reference, not copied.
	 */
	private void copyFrom(StoreInfo info) {
		id = info.id;
		storeName = info.storeName;
		storeAddress = info.storeAddress;
		storePhone = info.storePhone;
		storePhone2 = info.storePhone2;
		storePhone3 = info.storePhone3;
		storePhone4 = info.storePhone4;
		storeLogo = info.storeLogo;
		image1 = info.image1;
		image2 = info.image2;
		image3 = info.image3;
		idCardImage = info.idCardImage;
		licenseImage = info.licenseImage;
		openflg = info.openflg;
		serviceTime = info.serviceTime;
		sendDistance = info.sendDistance;
		sendPrice = info.sendPrice;
		sendmoney = info.sendmoney;
		pagmoney = info.pagmoney;
		invoice = info.invoice;
		repertoryflg = info.repertoryflg;
		sendTime = info.sendTime;
		startTime = info.startTime;
		endTime = info.endTime;
		afternoonStartTime = info.afternoonStartTime;
		afternoonEndTime = info.afternoonEndTime;
		storeStar = info.storeStar;
		environment = info.environment;
		storeNotice = info.storeNotice;
		storeIntro = info.storeIntro;
		longitude = info.longitude;
		latitude = info.latitude;
		storeDiscounts = info.storeDiscounts;
	}

	private void save() {
		// Gson writes all non-transient fields, so the saved JSON has the same shape that fromJson
		// reads back in the constructor; commit writes synchronously on the calling thread.
		getPrefs().edit().putString(PREF_KEY_STORE, new Gson().toJson(this)).commit();
	}

	/**
	 * Takes every field of info as the current store and saves it.
	 */
	public void saveStoreInfo(StoreInfo info) {
		// Copies first, then saves, so the holder and the file hold the same data; info itself is
		// not changed.
		copyFrom(info);
		save();
	}

	/**
	 * Forgets the current store.
	 */
	public void delStoreInfo() {
		// Clears the whole file, then copies a fresh instance so every field also becomes null or
		// 0 in memory.
		getPrefs().edit().clear().commit();
		copyFrom(new StoreInfo());
	}

	public String getId() {
		return id;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public String getStorePhone() {
		return storePhone;
	}

	public String getStorePhone2() {
		return storePhone2;
	}

	public String getStorePhone3() {
		return storePhone3;
	}

	public String getStorePhone4() {
		return storePhone4;
	}

	public String getStoreLogo() {
		return storeLogo;
	}

	public String getImage1() {
		return image1;
	}

	public String getImage2() {
		return image2;
	}

	public String getImage3() {
		return image3;
	}

	public String getIdCardImage() {
		return idCardImage;
	}

	public String getLicenseImage() {
		return licenseImage;
	}

	/** "1" open, "3" closed. */
	public String getOpenflg() {
		return openflg;
	}

	/** Sets and saves the open state ("1" open, "3" closed). */
	public void setOpenflg(String openflg) {
		// save writes the whole object, not only this flag.
		this.openflg = openflg;
		save();
	}

	public String getServiceTime() {
		return serviceTime;
	}

	/** Delivery range in metres. */
	public String getSendDistance() {
		return sendDistance;
	}

	public String getSendPrice() {
		return sendPrice;
	}

	public String getSendmoney() {
		return sendmoney;
	}

	public String getPagmoney() {
		return pagmoney;
	}

	public int getInvoice() {
		return invoice;
	}

	public int getRepertoryflg() {
		return repertoryflg;
	}

	public String getSendTime() {
		return sendTime;
	}

	/** "HH:mm". */
	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getAfternoonStartTime() {
		return afternoonStartTime;
	}

	public String getAfternoonEndTime() {
		return afternoonEndTime;
	}

	public String getStoreStar() {
		return storeStar;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getStoreNotice() {
		return storeNotice;
	}

	public String getStoreIntro() {
		return storeIntro;
	}

	public List<StoreDiscounts> getStoreDiscounts() {
		return storeDiscounts;
	}
}
