/* Stand-in for the client platform's embedded browser engine (XULRunner; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.browser;

import java.util.EventObject;

/** A page asks for a new window (the listener sets browser to the one to use) or closes its own. */
public class WindowEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public DOMBrowser browser;

	public WindowEvent(DOMBrowser source) {
		super(source);
	}
}
