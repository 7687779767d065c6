package com.ibm.notes.java.api.data;

import java.util.List;
public class NotesViewData {

	public Object getDatabaseData() {
		return null;
	}

	public void setAliases(List<String> p0) {
	}

	public void setName(String p0) {
	}

	public String getName() {
		return null;
	}

	public List<String> getAliases() {
		return null;
	}

	public NotesViewData(String p0) {
	}
}
