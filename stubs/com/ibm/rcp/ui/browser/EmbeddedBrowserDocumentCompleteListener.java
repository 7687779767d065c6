/* Stand-in for the client platform's com.ibm.rcp.ui.browser.EmbeddedBrowserDocumentCompleteListener (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

public interface EmbeddedBrowserDocumentCompleteListener {
}
