/*
 * Abstract SWT composite that subclasses fill in with native-handle, title, URL, activation,
 * close, save and return-code behaviour. The base class keeps a single current document summary
 * and a separate set of registered summaries; setting one does not touch the other.
 */
package com.ibm.workplace.noteswc.swt;

import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractNotesControl extends Composite {
	public static final short NOTES_CONTROL_INIT = 0x80;

	public static final String NOTESCONTROL_FOCUS_TAG = "isFocusOnControl"; //$NON-NLS-1$
	public static final String NOTESCONTROL_MIMEMAIL_TAG = "isMimeMail"; //$NON-NLS-1$

	/**
	 * Creates an AbstractNotesControl.
	 */
	public AbstractNotesControl(Composite _parent, int _style) {
		super(_parent, _style);
	}
	
	public abstract void setHandleNative(int _val);
	
	public abstract int getHandleNative();

	public abstract String getTitle();
	
	public abstract void setTitle(String _title);

	public abstract void activate();
	
	public abstract void activate(int i);
	
	public abstract void deactivate();
	
	public abstract String getUrl();
	
	public abstract void setUrl(String _url);
	
	public abstract int closeControl();
	
	public abstract void resizeNative();
	
	public abstract boolean isDisposing();
	
	public abstract int getReturnCode();
	
	public abstract void setReturnCode(int _val);
	
	public abstract int saveControl();
	
	/**
	 * Subclasses that do not override this get the constant 1.
	 */
	public int moveControl() {
		return 0x0001;
	}
	
	/**
	 * Empty hook; subclasses may override it.
	 */
	public void setupNewWindow(int hwnd) {
	}

	/**
	 * Stays null until setDocument is called, so getDocument can return null.
	 */
	private NotesOpenDocumentSummary currentDoc = null;
	public void setDocument(NotesOpenDocumentSummary doc) {
		currentDoc = doc;
	}
	
	public NotesOpenDocumentSummary getDocument() {
		return currentDoc;
	}

	/**
	 * Because this is a HashSet, a summary that is already registered is not added twice.
	 * Unregistering an absent one does nothing.
	 */
	private Set documents = new HashSet();

	public void registerDocument( NotesOpenDocumentSummary doc ) {	
		documents.add(doc);
	}
	
	public void unregisterDocument( NotesOpenDocumentSummary doc ) {
		documents.remove(doc);
	}
	
	/**
	 * Returns the live set itself, so callers that change it change this control's registrations.
	 */
	public Set getDocuments() {
		return documents;
	}	
}
