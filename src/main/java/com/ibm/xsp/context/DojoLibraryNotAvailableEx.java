/*
 * A FacesExceptionEx subtype visible only in this package; each constructor passes its arguments
 * unchanged to the matching superclass constructor, so callers can catch this case separately.
 */
package com.ibm.xsp.context;

import com.ibm.xsp.FacesExceptionEx;

class DojoLibraryNotAvailableEx extends FacesExceptionEx {
	private static final long serialVersionUID = 1L;

	public DojoLibraryNotAvailableEx(String message, Object[] messageParams, Throwable cause) {
		super(message, messageParams, cause);
	}

	public DojoLibraryNotAvailableEx(String message, Throwable cause) {
		super(message, cause);
	}

	public DojoLibraryNotAvailableEx(String message) {
		super(message);
	}

	public DojoLibraryNotAvailableEx(Throwable cause, String format,
			Object... args) {
		super(cause, format, args);
	}

	public DojoLibraryNotAvailableEx(Throwable cause) {
		super(cause);
	}


}
