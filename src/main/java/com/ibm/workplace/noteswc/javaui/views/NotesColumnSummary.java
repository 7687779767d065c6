/*
 * Holds a view column's index, name and its category, hidden and response flags as a plain
 * settable bean behind the NotesUIViewColumn interface. The index starts at 0, the name at null
 * and each flag at false until set.
 */
package com.ibm.workplace.noteswc.javaui.views;

import com.ibm.notes.java.ui.views.NotesUIViewColumn;

public class NotesColumnSummary implements NotesUIViewColumn {
	private int index = 0;
	private String name;
	private boolean category;
	private boolean hidden;
	private boolean response;
	
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCategory(boolean category) {
		this.category = category;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setResponse(boolean response) {
		this.response = response;
	}

	public String getName() {
		return name;
	}

	public boolean isCategory() {
		return category;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isResponse() {
		return response;
	}

}
