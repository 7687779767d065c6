package com.ibm.notes.java.ui;

public class NotesUIWorkspace {

	public void openUrl(String p0) throws lotus.domino.NotesException {
	}
}
