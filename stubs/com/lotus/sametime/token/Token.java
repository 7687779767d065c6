/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.token;

/** A token the server gave the user, to log in to its other services. */
public class Token {

	private final String loginName;

	private final String tokenString;

	public Token(String loginName, String tokenString) {
		this.loginName = loginName;
		this.tokenString = tokenString;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getTokenString() {
		return tokenString;
	}
}
