/* Stand-in for the client platform's com.ibm.rcp.ui.browser.EmbeddedBrowserDocumentCompleteEvent (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

/** A page of the browser has loaded. */
public class EmbeddedBrowserDocumentCompleteEvent {
	public final String url;

	public EmbeddedBrowserDocumentCompleteEvent(String url) {
		this.url = url;
	}
}
