/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

/** The community component: log in and out, the login, connectivity, and the services of the server. */
public interface CommunityService {

	void addLoginListener(LoginListener listener);

	void removeLoginListener(LoginListener listener);

	void addAdminMsgListener(AdminMsgListener listener);

	void removeAdminMsgListener(AdminMsgListener listener);

	void addServiceListener(ServiceListener listener);

	void removeServiceListener(ServiceListener listener);

	void loginByPassword(String host, String name, char[] password);

	void loginByToken(String host, String name, String token);

	void logout();

	boolean isLoggedIn();

	Login getLogin();

	void setLoginStatus(boolean set, com.lotus.sametime.core.types.STUserStatus status);

	void setConnectivity(com.lotus.sametime.core.util.connection.Connection[] connections);

	void setKeepAliveRate(long rate);

	void enableAutomaticReconnect(int attempts, long interval);

	void disableAutomaticReconnect();

	void senseService(int serviceType);
}
