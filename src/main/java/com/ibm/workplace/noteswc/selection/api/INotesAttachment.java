package com.ibm.workplace.noteswc.selection.api;

import com.ibm.rcp.ui.IAttachment;

import java.io.File;

import org.eclipse.ui.IActionFilter;

/**
 * A Notes Attachment, which may be a Link or a linked File
 */
public interface INotesAttachment extends IActionFilter, IAttachment {
	/**
	 * Attribute name passed to testAttribute to match on an attachment's file extension.
	 */
	public static final String ATTRIBUTE_EXTENSION = "attachment.extension";

	// Name of Attachment
	public String getName();

	// File of Attachment
	public File getTempFile();

	// Save File of Attachment  in directory
	public File saveFile(String dir);
	
	// Test a Selection for a particular attribute
	public boolean testAttribute(Object target, String name, String value);

	// The Containing Doc
	public INotesOpenDocument getDocument();

}
