package com.ibm.notes.java.api.data;

import java.util.List;

import lotus.domino.NotesException;

/**
 * What the Java UI API tells of a view opened from a URL: its name and its aliases.
 */
public class NotesViewData {

	private String name;
	private List<String> aliases;

	public NotesViewData(String url) throws NotesException {
	}

	/** The view's database is not known from the view URL alone. */
	public Object getDatabaseData() {
		return null;
	}

	public void setAliases(List<String> aliases) throws NotesException {
		// The list is kept as given, not copied, so a caller's later changes show in getAliases.
		this.aliases = aliases;
	}

	public void setName(String name) throws NotesException {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<String> getAliases() {
		return aliases;
	}
}
