/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.announcement;

import com.lotus.sametime.core.types.STUserInstance;

import java.util.EventObject;

/** An announcement arrived. */
public class AnnouncementEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final STUserInstance sender;

	private final String msgText;

	private final boolean responseAllowed;

	public AnnouncementEvent(Object source, STUserInstance sender, String msgText, boolean responseAllowed) {
		super(source);
		this.sender = sender;
		this.msgText = msgText;
		this.responseAllowed = responseAllowed;
	}

	public STUserInstance getSender() {
		return sender;
	}

	public String getMsgText() {
		return msgText;
	}

	public boolean isResponseAllowed() {
		return responseAllowed;
	}
}
