/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.preference;

public class IllegalPreferenceException extends Exception {
	private static final long serialVersionUID = 1L;

	public IllegalPreferenceException(String message) {
		super(message);
	}
}
