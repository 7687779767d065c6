package com.ibm.commons.xml;

import com.ibm.commons.util.StringUtil;

/**
 * Error raised while parsing, reading or writing XML.
 */
public class XMLException extends Exception {

    private static final long serialVersionUID = 1L;

    public XMLException(Throwable cause) {
        // The cause's message becomes this message; a null cause gives a null message.
        super(cause != null ? cause.getMessage() : null, cause);
    }

    /** The message may hold "{n}" place holders filled from the parameters. */
    public XMLException(Throwable cause, String msg, Object... params) {
        super(StringUtil.format(msg, params), cause);
    }
}
