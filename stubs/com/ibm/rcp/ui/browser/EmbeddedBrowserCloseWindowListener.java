/* Stand-in for the client platform's com.ibm.rcp.ui.browser.EmbeddedBrowserCloseWindowListener (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

/** Told when the page closes its window. */
public interface EmbeddedBrowserCloseWindowListener {
	void close();
}
