package com.ibm.workplace.noteswc.selection.api;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Represents the selection of Attachments from an open Notes Document
 */
public interface INotesAttachmentSelection extends IStructuredSelection, 
	INotesOpenDocument {
	/**
	 * Attribute names for testAttribute on a multi-attachment selection: count and extension.
	 */
	public static final String ATTRIBUTE_SIZE = "attachments.size";
	public static final String ATTRIBUTE_EXTENSION = "attachments.extension";

	// The Caret Attachment
	public INotesAttachment getCaret();

	// Returns all Selected Attachments as List
	public INotesAttachment[] getAttachments();
	
	// Test a Selection for a particular attribute
	public boolean testAttribute(Object target, String name, String value);
		
}
