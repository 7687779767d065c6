/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

/** Logs a server application in and tells which services it offers. */
public interface ServerAppService {

	void loginAsServerApp(String host, short loginType, String appName, int[] services);

	void serviceUp(int[] services);

	void serviceDown(int[] services);

	void addLoginListener(LoginListener listener);

	void removeLoginListener(LoginListener listener);
}
