package com.ibm.workplace.noteswc.selection.api;

import org.eclipse.ui.IActionFilter;

/**
 * Summary for open Notes Document
 */
public interface INotesOpenDocument extends IActionFilter {

	// Returns the URL of the open Document
	public String getUrl();
	
	// Returns the Title of the open Document
	public String getTitle();
	
	// Returns all Attachments of a document, if any
	public INotesAttachment[] getAllAttachments();

}
