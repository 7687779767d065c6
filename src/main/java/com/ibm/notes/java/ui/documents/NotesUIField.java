/*
 * An interface with no members, used as the field type of DocumentFieldChangeEvent.
 */
package com.ibm.notes.java.ui.documents;

public interface NotesUIField {
}
