package com.ibm.commons.util.io.json.parser;

/**
 * A character that cannot start any JSON token.
 */
public class TokenMgrError extends Error {

    private static final long serialVersionUID = 1L;

    /**
     * This extends Error, so catch (Exception) blocks do not catch it.
     */
    public TokenMgrError(String message) {
        super(message);
    }
}
