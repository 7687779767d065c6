package com.ibm.notes.java.ui.views;

/** A mail-client view as other plug-ins see it. */
public interface NotesUIView {
}
