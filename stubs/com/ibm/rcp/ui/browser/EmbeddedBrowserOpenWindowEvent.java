/* Stand-in for the client platform's com.ibm.rcp.ui.browser.EmbeddedBrowserOpenWindowEvent (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

/** The page asks for a new window: the listener shows a browser view under this id and marks it initialized. */
public class EmbeddedBrowserOpenWindowEvent {

	private final String browserViewID;

	boolean initialized;

	public EmbeddedBrowserOpenWindowEvent(String browserViewID) {
		this.browserViewID = browserViewID;
	}

	public String getBrowserViewID() {
		return browserViewID;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
}
