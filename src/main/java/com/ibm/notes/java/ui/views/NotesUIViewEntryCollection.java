package com.ibm.notes.java.ui.views;

/** Entries of a mail-client view handed to other plug-ins. */
public interface NotesUIViewEntryCollection {
}
