/* Stand-in for the client platform's com.ibm.rcp.ui.browser.EmbeddedBrowser (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

public class EmbeddedBrowser {

	public void addCloseWindowListener(EmbeddedBrowserCloseWindowListener p0) {
	}

	public void addDocumentCompleteListener(EmbeddedBrowserDocumentCompleteListener p0) {
	}

	public void addOpenWindowListener(EmbeddedBrowserOpenWindowListener p0) {
	}

	public void addTitleListener(EmbeddedBrowserTitleListener p0) {
	}

	public void removeCloseWindowListener(EmbeddedBrowserCloseWindowListener p0) {
	}

	public void removeDocumentCompleteListener(EmbeddedBrowserDocumentCompleteListener p0) {
	}

	public void removeOpenWindowListener(EmbeddedBrowserOpenWindowListener p0) {
	}

	public void removeTitleListener(EmbeddedBrowserTitleListener p0) {
	}
}
