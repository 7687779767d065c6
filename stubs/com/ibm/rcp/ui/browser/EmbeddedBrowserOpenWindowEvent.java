/* Stand-in for the client platform's com.ibm.rcp.ui.browser.EmbeddedBrowserOpenWindowEvent (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

public class EmbeddedBrowserOpenWindowEvent {

	public String getBrowserViewID() {
		return null;
	}


	public void setInitialized(boolean p0) {
	}
}
