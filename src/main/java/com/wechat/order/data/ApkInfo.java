package com.wechat.order.data;

/**
 * Latest APK as the server announces it (reply field apkInfo of GetApkInfo).
 */
public class ApkInfo {
	private String version;
	private String apkUrl;

	public String getVersion() {
		return version;
	}

	/**
	 * Address of the APK file to download.
	 */
	public String getApkUrl() {
		return apkUrl;
	}
}
