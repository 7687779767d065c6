package com.ibm.workplace.noteswc.selection;

import com.ibm.workplace.noteswc.selection.api.INotesCaretSelection;

import java.util.Map;

/**
 * <p>
 * A file selection that supports inserting text at the caret.
 * </p>
 */
@SuppressWarnings( { "unchecked" })
public class NotesFileCaretSelection extends NotesFileSelection implements
		INotesCaretSelection {

	/**
	 * Insert text at the caret.
	 * @param html html to insert
	 */
	public boolean insert(String html) {
		return NotesCaretSelection.insertText(getHandle(), html);
	}

	protected void addPropertiesToMap(Map map) {
		super.addPropertiesToMap(map);
		// Advertises caret insertion support in addition to the file selection properties.
		map.put("caret.insert", "true"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
