/* Stand-in for the client platform's com.ibm.rcp.ui.browser.EmbeddedBrowser (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

import com.ibm.rcp.ui.internal.browser.launcher.BrowserInstanceListener;
public class EmbeddedBrowser {

	public void addCloseWindowListener(BrowserInstanceListener p0) {
	}

	public void addDocumentCompleteListener(BrowserInstanceListener p0) {
	}

	public void addOpenWindowListener(BrowserInstanceListener p0) {
	}

	public void addTitleListener(BrowserInstanceListener p0) {
	}

	public void removeCloseWindowListener(BrowserInstanceListener p0) {
	}

	public void removeDocumentCompleteListener(BrowserInstanceListener p0) {
	}

	public void removeOpenWindowListener(BrowserInstanceListener p0) {
	}

	public void removeTitleListener(BrowserInstanceListener p0) {
	}
}
