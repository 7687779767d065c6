package com.ibm.domino.napi.c.callback;

/**
 * Called by NsfNote.NSFItemScan once for each item of a note.
 */
public interface NSFITEMSCANPROC {

    /** Returns 0 to go on with the scan. */
    short callback(short itemFlags, String itemName, long valueID, int valueLength);
}
