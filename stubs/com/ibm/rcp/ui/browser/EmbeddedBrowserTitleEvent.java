/* Stand-in for the client platform's com.ibm.rcp.ui.browser.EmbeddedBrowserTitleEvent (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

/** The page's new title. */
public class EmbeddedBrowserTitleEvent {
	private final String title;

	public EmbeddedBrowserTitleEvent(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
