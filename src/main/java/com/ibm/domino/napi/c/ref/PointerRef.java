package com.ibm.domino.napi.c.ref;

/**
 * A pointer or handle that a C API call writes back into.
 */
public class PointerRef {

    /**
     * Stays 0 until the native call writes it, so read it only after the call.
     */
    public long value;
}
