/*
 * Reports a user's session when it is found or on login, and only the user id on logout.
 */
package com.ibm.collaboration.realtime.telephony.sti;

public interface FindUserSessionCallback {
	void onFound(String userId, UserSession sess);
	void onLoggedIn(String userId, UserSession sess);
	void onLoggedOut(String userId);
}
