/* Stand-in for the client platform's com.ibm.rcp.ui.browser.EmbeddedBrowserDocumentCompleteListener (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

/** Told when a page has loaded. */
public interface EmbeddedBrowserDocumentCompleteListener {
	void changed(EmbeddedBrowserDocumentCompleteEvent event);
}
