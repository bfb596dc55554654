/*
 * Extends BaseResult with a single ApkInfo reference that stays null until its setter runs.
 */
package com.wechat.order.net.data;

import com.wechat.order.data.ApkInfo;

public class GetApkInfoResult extends BaseResult{
	private ApkInfo apkInfo;

	public ApkInfo getApkInfo() {
		return apkInfo;
	}

	public void setApkInfo(ApkInfo apkInfo) {
		this.apkInfo = apkInfo;
	}
	
}
