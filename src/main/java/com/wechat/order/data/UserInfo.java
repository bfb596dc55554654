package com.wechat.order.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A user as the server sends it, and, when built with a Context, the signed-in user kept in the
 * SharedPreferences file "PrefsUserFile" together with the password.
 */
public class UserInfo {
	private static final String PREFS_NAME = "PrefsUserFile";
	private static final String PREF_KEY_USERID = "PREF_KEY_USERID";
	private static final String PREF_KEY_STOREID = "PREF_KEY_STOREID";
	private static final String PREF_KEY_LOGINNAME = "PREF_KEY_LOGINNAME";
	private static final String PREF_KEY_PASSWORD = "PREF_KEY_PASSWORD";
	private static final String PREF_KEY_REALNAME = "PREF_KEY_REALNAME";
	private static final String PREF_KEY_PHONE = "PREF_KEY_PHONE";

	private String userId;
	private String storeId;
	private String loginName;
	private String realName;
	private String phone;

	/** Saved password; only the holder has it. */
	private transient String password;
	/**
	 * transient keeps the password and context out of serialized forms such as Gson JSON.
	 */
	private transient Context context;

	public UserInfo() {
	}

	/**
	 * Holder of the signed-in user: loads what was saved last.
	 */
	public UserInfo(Context context) {
		this.context = context.getApplicationContext();
		SharedPreferences prefs = getPrefs();
		// Missing keys load as "", never null, so the getters return "" before any sign-in.
		userId = prefs.getString(PREF_KEY_USERID, "");
		storeId = prefs.getString(PREF_KEY_STOREID, "");
		loginName = prefs.getString(PREF_KEY_LOGINNAME, "");
		password = prefs.getString(PREF_KEY_PASSWORD, "");
		realName = prefs.getString(PREF_KEY_REALNAME, "");
		phone = prefs.getString(PREF_KEY_PHONE, "");
	}

	private SharedPreferences getPrefs() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Takes the fields of info and the password as the signed-in user and saves them.
	 */
	public void saveUserInfo(UserInfo info, String password) {
		// info carries no password, because that field is transient, so the password is passed
		// separately.
		userId = info.userId;
		storeId = info.storeId;
		loginName = info.loginName;
		realName = info.realName;
		phone = info.phone;
		this.password = password;
		// One commit writes all six keys together.
		getPrefs().edit()
				.putString(PREF_KEY_USERID, userId)
				.putString(PREF_KEY_STOREID, storeId)
				.putString(PREF_KEY_LOGINNAME, loginName)
				.putString(PREF_KEY_PASSWORD, password)
				.putString(PREF_KEY_REALNAME, realName)
				.putString(PREF_KEY_PHONE, phone)
				.commit();
	}

	/**
	 * Forgets the signed-in user.
	 */
	public void delUserInfo() {
		// Resets the fields to "", matching the load defaults.
		getPrefs().edit().clear().commit();
		userId = "";
		storeId = "";
		loginName = "";
		password = "";
		realName = "";
		phone = "";
	}

	public String getUserId() {
		return userId;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getRealName() {
		return realName;
	}

	public String getPhone() {
		return phone;
	}

	/** The saved password, as sent to the server (checked for non-empty before an automatic sign-in). */
	public String getPassword() {
		return password;
	}
}
