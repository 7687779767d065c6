/*
 * Wraps a cause throwable with an optional message and up to five message parameters, all handed
 * to AbstractException. The constructors differ only in arity: each packs its trailing arguments,
 * in order, into the Object array passed to the base class with the cause and message.
 */
package com.ibm.server.jscript.editor.scripting;

import com.ibm.commons.util.AbstractException;

public class ResolveImportException extends AbstractException {
	private static final long serialVersionUID = -3447400828849359963L;

	public ResolveImportException(Throwable t) {
		super(t);
	}

	public ResolveImportException(Throwable t, String message) {
		// With a message but no parameters an empty array is passed, not null, so the base class
		// still receives an array.
		super(t, message, new Object[0]);
	}

	public ResolveImportException(Throwable t, String message, Object param1) {
		super(t, message, new Object[] { param1 });
	}

	public ResolveImportException(Throwable t, String message, Object param1, Object param2) {
		super(t, message, new Object[] { param1, param2 });
	}

	public ResolveImportException(Throwable t, String message, Object param1, Object param2, Object param3) {
		super(t, message, new Object[] { param1, param2, param3 });
	}

	public ResolveImportException(Throwable t, String message, Object param1, Object param2, Object param3, Object param4) {
		super(t, message, new Object[] { param1, param2, param3, param4 });
	}

	public ResolveImportException(Throwable t, String message, Object param1, Object param2, Object param3, Object param4, Object param5) {
		super(t, message, new Object[] { param1, param2, param3, param4, param5 });
	}
}
