/* Stand-in for the client platform's com.ibm.rcp.ui.browser.EmbeddedBrowserTitleEvent (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

public class EmbeddedBrowserTitleEvent {

	public String getTitle() {
		return null;
	}
}
