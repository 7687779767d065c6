/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.token;

import java.util.EventObject;

/** A token was generated, or could not be. */
public class TokenEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Token token;

	private final int reason;

	public TokenEvent(Object source, Token token, int reason) {
		super(source);
		this.token = token;
		this.reason = reason;
	}

	public Token getToken() {
		return token;
	}

	public int getReason() {
		return reason;
	}
}
