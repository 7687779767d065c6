package com.ibm.collaboration.realtime.browser;

import java.util.EventObject;

/** The page changed its title. The source is the client's Browser. */
public class TitleEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	/**
	 * The title as the platform browser reported it, unchanged.
	 */
	public String title;

	public TitleEvent(Object source) {
		super(source);
	}
}
