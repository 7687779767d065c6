package com.ibm.collaboration.realtime.browser;

import java.util.EventObject;

/** A page asks to open or close a window; an open listener hands the new window's browser back. The source is the client's Browser. */
public class WindowEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	/**
	 * Set by an open listener; null leaves the platform without a browser.
	 */
	public Browser browser;
	/**
	 * Always false for close events; for open, copied from the platform.
	 */
	public boolean required;

	public WindowEvent(Object source) {
		super(source);
	}
}
