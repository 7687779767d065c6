/*
 * Mutable holder of a user's login name, which is set at construction and can be changed later,
 * and an e-mail id that stays null until it is set.
 */
package com.ibm.rtccore.connection;

public class UserLoginContext {
	
	private String userLoginName = null;
	private String userEmailId = null;
	
	public UserLoginContext(String userName) {
		userLoginName = userName;
	}
	public void setUserEmailId(String emailId) {
		userEmailId = emailId;
	}
	
	public void setUserLoginName(String userName) {
		userLoginName = userName;
	}
	
	public String getUserLoginName() {
		return userLoginName;
	}
	public String getUserEmailId() {
		return userEmailId;
	}

}
