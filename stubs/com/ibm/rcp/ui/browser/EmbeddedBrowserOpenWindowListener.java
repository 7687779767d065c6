/* Stand-in for the client platform's com.ibm.rcp.ui.browser.EmbeddedBrowserOpenWindowListener (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

/** Told before and after the page opens a new window. */
public interface EmbeddedBrowserOpenWindowListener {
	void onBeforeOpenWindow(EmbeddedBrowserOpenWindowEvent event);

	void onAfterOpenWindow(EmbeddedBrowserWindowEvent event);
}
