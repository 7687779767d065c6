package com.ibm.rtccore.connection.credentials;

import com.ibm.rtccore.connection.IHttpClientManager;
import com.ibm.rtccore.connection.httpclient.LoginResult;

public interface LoginModule {

	/**
	 * The outcome, status and executed method are reported in the returned LoginResult.
	 */
	public LoginResult login(IHttpClientManager httpclientMgr, boolean autoReconnect);
	
	/**
	 * Return the username of a user who have been authenticated using this module.
	 */
	public String getUserName();
	
	
	// Returns the userid used for authentication
	public String getAuthenticatingUserName();
}
