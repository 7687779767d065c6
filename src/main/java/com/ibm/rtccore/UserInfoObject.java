/*
 * Holds details about the current user in one room. parseUserInfo fills them from a JSON object,
 * and the getters read them.
 */
package com.ibm.rtccore;

import com.ibm.json.java.JSONObject;

public class UserInfoObject {

	public static String LOGIN_ID = "loginId";
	public static String CLIENT_TYPE = "rich";
	public static String ANONYMOUS = "isAnon";
	public static String USER_NAME = "userName";
	public static String DISPLAY_NAME = "displayName";
	public static String RTC4WEB_NONCE = "Rtc4web-Nonce"; 
	
	private final String roomName;
	private String loginId = null;
	private String clientType = null;
	private boolean isAnonymous = false;
	private String userName = null;
	private String displayName = null;
	private String rtc4webNonce = null; 
	
	public UserInfoObject(String roomName) {
		this.roomName = roomName;
	}
	
	public void parseUserInfo(JSONObject jsonObject) {
		// A null object leaves every field as it was.
		if (jsonObject != null) {
			loginId = (String)jsonObject.get(LOGIN_ID);
			clientType = (String)jsonObject.get(CLIENT_TYPE);
			// The isAnon entry is unboxed to a primitive boolean, so it must be present and hold a
			// Boolean.
			isAnonymous = (Boolean)jsonObject.get(ANONYMOUS);
			userName = (String)jsonObject.get(USER_NAME);
			displayName = (String)jsonObject.get(DISPLAY_NAME);
			// The nonce is optional; when its key is absent, the field keeps any value an earlier
			// call set.
			if (jsonObject.containsKey(RTC4WEB_NONCE)){
				rtc4webNonce = (String)jsonObject.get(RTC4WEB_NONCE);
			}
		}
	}
	
	public String getRoomName() {
		return roomName;
	}
	
	public String getLoginID() {
		return loginId;
	}
	
	public String getClientType() {
		return clientType;
	}
	
	public boolean isAnonymous() {
		return isAnonymous;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getUserDisplayName() {
		return displayName;
	}
	
	public String getRtc4webNonce() {
		return rtc4webNonce;
	}
}
