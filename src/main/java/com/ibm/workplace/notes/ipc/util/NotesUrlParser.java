package com.ibm.workplace.notes.ipc.util;

public class NotesUrlParser {

	public NotesUrlParser(String p0) {
	}

	public String getEncodedForBookmark() {
		return null;
	}
}
