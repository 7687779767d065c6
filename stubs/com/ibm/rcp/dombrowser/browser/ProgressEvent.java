/* Stand-in for the client platform's embedded browser engine (XULRunner; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.browser;

import java.util.EventObject;

/** Progress of a load: current of total units. */
public class ProgressEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public int current;
	public int total;

	public ProgressEvent(DOMBrowser browser, int current, int total) {
		super(browser);
		this.current = current;
		this.total = total;
	}
}
