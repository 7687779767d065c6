/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.communityevents;

import java.util.EventObject;

/** A server application logged in or out. */
public class SALoginEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String appName;

	private final com.lotus.sametime.core.types.STUserInstance loginInfo;

	public SALoginEvent(Object source, String appName, com.lotus.sametime.core.types.STUserInstance loginInfo) {
		super(source);
		this.appName = appName;
		this.loginInfo = loginInfo;
	}

	public String getAppName() {
		return appName;
	}

	public com.lotus.sametime.core.types.STUserInstance getLoginInfo() {
		return loginInfo;
	}
}
