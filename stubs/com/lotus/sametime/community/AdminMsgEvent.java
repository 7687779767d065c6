/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

import java.util.EventObject;

/** A message from the server's administrator. */
public class AdminMsgEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String msgText;

	public AdminMsgEvent(Object source, String msgText) {
		super(source);
		this.msgText = msgText;
	}

	public String getMsgText() {
		return msgText;
	}
}
