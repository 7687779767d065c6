/*
 * Answers NotesUIDocument adapter requests for a view part with a preview by finding its Notes
 * control and returning that control's open document summary. Any other requested class gets null.
 */
package com.ibm.workplace.noteswc.javaui;

import com.ibm.notes.java.ui.documents.NotesUIDocument;
import com.ibm.rcp.ui.views.AbstractViewPartWithPreview;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.swt.widgets.Control;

public class NotesUIDocAdapterFactory implements IAdapterFactory {

	/**
	 * obj must be an AbstractViewPartWithPreview, since it is cast without a check. The result is
	 * null when the part has no Notes control.
	 */
	public Object getAdapter(Object obj, Class clazz) {
		if (clazz.equals(NotesUIDocument.class)) {
			AbstractNotesControl control = getControl((AbstractViewPartWithPreview)obj);
			if (control == null)
				return null;
			
			NotesOpenDocumentSummary doc = control.getDocument();
			return doc;
		}
		
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { NotesUIDocument.class };
	}
	
	/**
	 * Scans the part's controls from last to first, so the last AbstractNotesControl in the array
	 * wins. It returns null when there are no controls or none match.
	 */
	public AbstractNotesControl getControl(AbstractViewPartWithPreview part) {
		Control[] controls = part.getControls();
		if (controls == null)
			return null;
		
		for (int i = controls.length - 1; i >= 0; i--) {
			if (controls[i] instanceof AbstractNotesControl)
				return (AbstractNotesControl)controls[i];
		}
		
		return null;
	}

}
