package com.wechat.order.net.data;

/**
 * Request that opens (1) or closes (3) a store.
 */
public class UpdateStoreStateParam extends BaseParam {
	private int userId;
	private int storeId;
	private int openflg;
	private String pChannelid;
	private String pUid;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public void setOpenflg(int openflg) {
		this.openflg = openflg;
	}

	public void setpChannelid(String pChannelid) {
		this.pChannelid = pChannelid;
	}

	public void setpUid(String pUid) {
		this.pUid = pUid;
	}
}
