package com.ibm.workplace.noteswc.selection.api;

import com.ibm.rcp.ui.ICaretSelection;

import org.eclipse.jface.viewers.ISelection;

/**
 * API for caret selection.
 */
public interface INotesCaretSelection extends ISelection, INotesOpenDocument, ICaretSelection {
	/**
	 * Attribute name passed to testAttribute to check whether text can be inserted at the caret.
	 */
	public static final String ATTRIBUTE_INSERT = "caret.insert";

	/**
	* Convenience method for inserting text into a Document using a Selection
	* return true if successful
	*/
	public boolean insert(String data);

	/**
	* Convenience method for determining if this is an empty Selection
	* A Selection is "empty" when a user results in a caret (keyboard caret or mouse caret)
	* over a no text area of a document or a control.
	*/
	public boolean isEmpty();
	
	// Test a Selection for a particular attribute
    boolean testAttribute(Object target, String name, String value);
		
}
