package com.ibm.domino.napi.c.callback;

/**
 * Called by TextList.ListEnum once for each entry of a text list.
 */
public interface LISTENUMPROC {

    /** Returns 0 to go on with the enumeration. */
    short callback(String entry, short index);
}
