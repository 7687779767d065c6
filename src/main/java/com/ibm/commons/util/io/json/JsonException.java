package com.ibm.commons.util.io.json;

import com.ibm.commons.util.AbstractException;

/**
 * JSON text that cannot be read, or a value that cannot be written as JSON.
 */
public class JsonException extends AbstractException {

    private static final long serialVersionUID = 1L;

    /**
     * The cause is null when the error does not come from another exception; "{0}" in msg takes
     * the first of params.
     */
    public JsonException(Throwable cause, String msg, Object... params) {
        super(cause, msg, params);
    }
}
