package com.ibm.domino.napi.c.struct;

/**
 * The C API's TIMEDATE: a date and time in two 32-bit words.
 */
public class TIMEDATE {

    /**
     * Allocated with two slots so a native call can fill both words in place.
     */
    public int[] Innards = new int[2];
}
