/*
 * setBackgroundJob accepts a flag and keeps no state from it.
 */
package com.ibm.notes.java.ui.adapters;

public class NotesBackgroundElement {

	public void setBackgroundJob(boolean p0) {
	}
}
