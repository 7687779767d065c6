package com.ibm.workplace.noteswc.selection.api;

import org.eclipse.jface.text.ITextSelection;

/**
 * Gives access to the selected Text
 */
public interface INotesTextSelection extends ITextSelection, INotesOpenDocument {

	// Returns the selected Text of the open Document
	public String getText();

}
