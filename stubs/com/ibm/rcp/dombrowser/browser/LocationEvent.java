/* Stand-in for the client platform's embedded browser engine (XULRunner; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.browser;

import java.util.EventObject;

/** A navigation of the browser to location; clearing doit in changing stops it. */
public class LocationEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public String location;
	public boolean top = true;
	public boolean doit = true;

	public LocationEvent(DOMBrowser browser, String location) {
		super(browser);
		this.location = location;
	}
}
