/* Stand-in for the client platform's embedded browser engine (XULRunner; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.browser;

import java.util.EventObject;

/** An alert the page or the engine shows; a listener may retitle it or show its own instead. */
public class AlertEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public String alertTitle;
	public String alertText;
	public boolean useDefaultDialog = true;

	public AlertEvent(DOMBrowser browser, String alertTitle, String alertText) {
		super(browser);
		this.alertTitle = alertTitle;
		this.alertText = alertText;
	}
}
