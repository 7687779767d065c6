/*
 * An attachment that also acts as a caret selection. insert places HTML into the owning document's
 * window at this attachment's object, and the title, URL, attribute tests and attachment list all
 * come from that document. Without a document, insert returns false, title and URL are null, and
 * the attachment list holds only this attachment.
 */
package com.ibm.workplace.noteswc.selection;

import com.ibm.workplace.noteswc.selection.api.INotesAttachment;
import com.ibm.workplace.noteswc.selection.api.INotesCaretSelection;

public class NotesFileCaretAttachment extends NotesFileAttachment implements INotesCaretSelection {

	
	/**
	 * A null or empty object returns false before insertText is called.
	 */
	public boolean insert(String html) {
		String obj = getObject();
		if (obj == null || obj.length() == 0)
			return false;
		
		NotesOpenDocumentSummary doc = getOpenDocument();
		if (doc == null)
			return false;
		int handle = doc.getHandle();
			
		return NotesCaretSelection.insertText(handle, html, obj);
	}

	public boolean isEmpty() {
		return false;
	}
	
	/**
	 * Mostly reached for an obj that is not a NotesFileAttachment, which super rejects outright.
	 * In that case the test is applied to this attachment's own document.
	 */
	public boolean testAttribute(Object obj, String name, String value) {
		if (super.testAttribute(obj, name, value))
			return true;
		NotesOpenDocumentSummary doc = getOpenDocument();
		if (doc == null)
			return false;
		
		return doc.testAttribute(doc, name, value);
	}

	public String getTitle() {
		NotesOpenDocumentSummary doc = getOpenDocument();
		if (doc == null)
			return null;
		return doc.getTitle();
	}

	public String getUrl() {
		NotesOpenDocumentSummary doc = getOpenDocument();
		if (doc == null)
			return null;
		return doc.getUrl();
	}
	
	public INotesAttachment[] getAllAttachments() {
		NotesOpenDocumentSummary doc = getOpenDocument();
		if (doc == null) {
				return new INotesAttachment[] { this};
		}
		
		return doc.getAllAttachments();
	}
}
