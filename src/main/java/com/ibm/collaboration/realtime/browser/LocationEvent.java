package com.ibm.collaboration.realtime.browser;

import java.util.EventObject;

/** The browser moves (changing) or has moved (changed) to a location. The source is the client's Browser. */
public class LocationEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public String location;
	/**
	 * Only in changing does setting this false cancel the navigation.
	 */
	public boolean doit = true;

	public LocationEvent(Object source) {
		super(source);
	}
}
