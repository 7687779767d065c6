package com.ibm.collaboration.realtime.browser;

import java.util.EventObject;

/** A page load made progress or completed. The source is the client's Browser. */
public class ProgressEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	/**
	 * Copied from the platform event, as the platform reports them.
	 */
	public int current;
	public int total;

	public ProgressEvent(Object source) {
		super(source);
	}
}
