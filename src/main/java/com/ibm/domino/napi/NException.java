package com.ibm.domino.napi;

/**
 * An error returned by a call into the mail back-end's C API.
 */
public class NException extends Exception {

    /**
     * Checked, so every caller of the native calls must handle it.
     */
    public NException(String message) {
        super(message);
    }
}
