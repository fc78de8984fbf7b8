/*
 * Carries a signed-in user's id, login type, name, token pair, expiry time and two status flags.
 * fromJson builds an instance from snake_case JSON, toJSONObject writes a camelCase JSON copy, and
 * the class also supports Java serialization.
 */
package com.yh.sdk.intl.user.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable {
	
	private String userId;
	private int loginType;
	private String username;
	private String accessToken;
	private String refreshToken;
	private long expiredTime;
	/**
	 * Transient, so Java serialization skips this field and a deserialized copy always reads
	 * false. It is only set through fromJson or setNewUser.
	 */
	private transient boolean isNewUser;
	private boolean isDeleteHesitate;

	/**
	 * A null argument yields an empty instance rather than null. Missing keys fall back to
	 * org.json defaults: an empty string for the text fields, 0 for login_type and expired_time,
	 * and false for both flags.
	 */
	public static UserInfo fromJson(JSONObject jsonUserInfo) {
		UserInfo userInfo = new UserInfo();
		if (jsonUserInfo == null) {
			return userInfo;
		}
		userInfo.setUserId(jsonUserInfo.optString("user_id"));
		userInfo.setLoginType(jsonUserInfo.optInt("login_type"));
		userInfo.setUsername(jsonUserInfo.optString("username"));
		userInfo.setAccessToken(jsonUserInfo.optString("access_token"));
		userInfo.setRefreshToken(jsonUserInfo.optString("refresh_token"));
		userInfo.setExpiredTime(jsonUserInfo.optLong("expired_time"));
		userInfo.setNewUser(jsonUserInfo.optBoolean("is_new_user"));
		userInfo.setDeleteHesitate(jsonUserInfo.optBoolean("delete_hesitate"));
		return userInfo;
	}

	/**
	 * Keys here are camelCase, unlike the snake_case keys fromJson reads, so this output cannot be
	 * fed back to fromJson. A null string field is left out, because org.json's put removes a key
	 * given null. isNewUser is written here even though Java serialization drops it.
	 */
	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("loginType", loginType);
			jsonObject.put("username", username);
			jsonObject.put("accessToken", accessToken);
			jsonObject.put("refreshToken", refreshToken);
			jsonObject.put("expiredTime", expiredTime);
			jsonObject.put("isNewUser", isNewUser);
			jsonObject.put("isDeleteHesitate", isDeleteHesitate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

	public boolean isNewUser() {
		return isNewUser;
	}

	public void setNewUser(boolean newUser) {
		isNewUser = newUser;
	}

	public boolean isDeleteHesitate() {
		return isDeleteHesitate;
	}

	public void setDeleteHesitate(boolean deleteHesitate) {
		isDeleteHesitate = deleteHesitate;
	}

}
