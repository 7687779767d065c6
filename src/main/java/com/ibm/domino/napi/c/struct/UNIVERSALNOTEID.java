package com.ibm.domino.napi.c.struct;

/**
 * The C API's UNIVERSALNOTEID (UNID): the file part and the note part, each a TIMEDATE.
 */
public class UNIVERSALNOTEID {

    /**
     * Both parts start allocated, so a native call can fill them without null checks.
     */
    public TIMEDATE File = new TIMEDATE();
    public TIMEDATE Note = new TIMEDATE();
}
