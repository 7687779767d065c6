package com.ibm.commons.util;

/**
 * Base of the unchecked exceptions whose message may hold "{n}" place holders.
 */
public class AbstractRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AbstractRuntimeException(Throwable cause, String msg, Object... params) {
        // Parameters fill the place holders, so "{0} failed" with "save" gives "save failed".
        super(StringUtil.format(msg, params), cause);
    }
}
