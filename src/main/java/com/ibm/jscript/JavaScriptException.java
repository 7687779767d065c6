package com.ibm.jscript;

import com.ibm.commons.util.StringUtil;

/**
 * Base of the errors raised while running a script.
 */
public class JavaScriptException extends Exception {

    private static final long serialVersionUID = 1L;

    public JavaScriptException(Throwable cause, String msg, Object... params) {
        // The message is msg formatted with params, and the cause is kept.
        super(StringUtil.format(msg, params), cause);
    }
}
