package com.ibm.collaboration.realtime.browser;

import java.util.EventObject;

/** The page changed its status text. The source is the client's Browser. */
public class StatusTextEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	/**
	 * The status text as the platform browser reported it, unchanged.
	 */
	public String text;

	public StatusTextEvent(Object source) {
		super(source);
	}
}
