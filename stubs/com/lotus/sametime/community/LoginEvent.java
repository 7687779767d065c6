/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

import java.util.EventObject;

/** The session logged in or out (the reason is an STError code). */
public class LoginEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Login login;

	private final int reason;

	private final String host;

	private final boolean reconnecting;

	public LoginEvent(Object source, Login login, int reason, String host, boolean reconnecting) {
		super(source);
		this.login = login;
		this.reason = reason;
		this.host = host;
		this.reconnecting = reconnecting;
	}

	public Login getLogin() {
		return login;
	}

	public int getReason() {
		return reason;
	}

	public String getHost() {
		return host;
	}

	public boolean isReconnecting() {
		return reconnecting;
	}
}
