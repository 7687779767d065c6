/* Stand-in for the client platform's embedded browser engine (XULRunner; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.browser;

import java.util.EventObject;

import org.w3c.dom.html.HTMLDocument;

/** The document of a load has been built. */
public class DocumentCompleteEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final HTMLDocument document;

	public DocumentCompleteEvent(DOMBrowser browser, HTMLDocument document) {
		super(browser);
		this.document = document;
	}

	/** Whether the top document (not a frame of it) has completed: the stand-in loads no frames. */
	public boolean isFinalComplete() {
		return true;
	}

	public HTMLDocument getDocument() {
		return document;
	}
}
