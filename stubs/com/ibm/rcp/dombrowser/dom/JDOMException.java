/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.dom;

/** The browser has no document to hand out (none loaded, or it could not be built). */
public class JDOMException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JDOMException(String message) {
		super(message);
	}
}
