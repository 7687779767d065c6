/*
 * Wraps a cause throwable with an optional message and up to five message parameters, all passed
 * on to AbstractException. Each constructor packs its zero to five trailing arguments, in order,
 * into the Object array the base class receives with the cause and message.
 */
package com.ibm.server.jscript.editor.scripting;

import com.ibm.commons.util.AbstractException;

public class ScriptEngineLoadingException extends AbstractException {
	private static final long serialVersionUID = -6287367587230631438L;

	public ScriptEngineLoadingException(Throwable t) {
		super(t);
	}

	public ScriptEngineLoadingException(Throwable t, String message) {
		// An empty array rather than null is passed when there are no parameters.
		super(t, message, new Object[0]);
	}

	public ScriptEngineLoadingException(Throwable t, String message, Object param1) {
		super(t, message, new Object[] { param1 });
	}

	public ScriptEngineLoadingException(Throwable t, String message, Object param1, Object param2) {
		super(t, message, new Object[] { param1, param2 });
	}

	public ScriptEngineLoadingException(Throwable t, String message, Object param1, Object param2, Object param3) {
		super(t, message, new Object[] { param1, param2, param3 });
	}

	public ScriptEngineLoadingException(Throwable t, String message, Object param1, Object param2, Object param3, Object param4) {
		super(t, message, new Object[] { param1, param2, param3, param4 });
	}

	public ScriptEngineLoadingException(Throwable t, String message, Object param1, Object param2, Object param3, Object param4, Object param5) {
		super(t, message, new Object[] { param1, param2, param3, param4, param5 });
	}
}
