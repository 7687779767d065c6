/* Stand-in for the client platform's com.ibm.rcp.ui.browser.EmbeddedBrowserTitleListener (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

/** Told when the page's title changes. */
public interface EmbeddedBrowserTitleListener {
	void changed(EmbeddedBrowserTitleEvent event);
}
