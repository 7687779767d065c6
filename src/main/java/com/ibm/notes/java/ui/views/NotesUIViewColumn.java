/*
 * An interface with no members.
 */
package com.ibm.notes.java.ui.views;

public interface NotesUIViewColumn {
}
