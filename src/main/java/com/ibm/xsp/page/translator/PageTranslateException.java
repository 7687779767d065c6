/*
 * Signals a failure while translating a page and carries a message, a cause, or both, to
 * FacesPageException.
 */
package com.ibm.xsp.page.translator;

import com.ibm.xsp.page.FacesPageException;

public class PageTranslateException extends FacesPageException {
	private static final long serialVersionUID = 1L;

	public PageTranslateException(String message, Throwable cause) {
		super(message, cause);
	}

	public PageTranslateException(String message) {
		super(message);
	}

	public PageTranslateException(Throwable cause) {
		super(cause);
	}
}
