package com.ibm.domino.napi.c.ref;

/**
 * A WORD (16 bits) that a C API call writes back into.
 */
public class WORDRef {

    /**
     * Java's short is signed, so a WORD above 32767 reads negative. Mask with 0xFFFF to get
     * 0..65535.
     */
    public short value;
}
