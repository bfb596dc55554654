package com.wechat.order.util;

import android.content.Context;
import android.os.AsyncTask;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.wechat.order.net.data.BaseResult;
import com.wechat.order.net.data.UpdatePushInfoParam;

/**
 * Registers the device's push ids (device type 3) for the signed-in user with the backend.
 */
public class UpdateDeviceInfoTask extends AsyncTask<Void, Void, BaseResult> {

	private final Context mContext;
	private final String mUserId;
	private final String mUid;
	private final String mChannelId;
	private final String mClientId;

	public UpdateDeviceInfoTask(Context context, String userId, String uid,
			String channelId, String clientId) {
		mContext = context;
		mUserId = userId;
		mUid = uid;
		mChannelId = channelId;
		mClientId = clientId;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		JSONAccessor accessor = new JSONAccessor(mContext, 1);
		UpdatePushInfoParam param = new UpdatePushInfoParam();
		param.setAction("UpdatePushInfo");
		param.setUserId(mUserId);
		param.setpUid(mUid);
		param.setpChannelid(mChannelId);
		param.setpClientId(mClientId);
		return accessor.execute("http://203.0.113.15/weixinOrder/UserServlet", param,
				BaseResult.class);
	}
}
