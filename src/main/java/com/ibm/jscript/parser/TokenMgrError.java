package com.ibm.jscript.parser;

/**
 * A script whose characters cannot be split into tokens.
 */
public class TokenMgrError extends Error {

    /**
     * This extends Error, so catch (Exception) does not catch it.
     */
    public TokenMgrError(String message) {
        super(message);
    }
}
