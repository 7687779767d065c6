/*
 * Supplies the text for a Notes text selection. The text is either a value set explicitly or the
 * live selection of the email browser inside the NotesSashControl found by this selection's
 * handle. It also marks the selection's properties as coming from the browser.
 */
package com.ibm.workplace.noteswc.browser;

import com.ibm.workplace.noteswc.selection.NotesFieldSelection;
import com.ibm.workplace.noteswc.selection.api.INotesTextSelection;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;
import com.ibm.workplace.noteswc.swt.NotesSashControl;
import com.ibm.workplace.noteswc.views.NotesView;

import java.util.Map;

/**
 * Text selection backed by the email browser of a NotesSashControl.
 *
 */
public class NotesEmailBrowserText extends NotesFieldSelection implements INotesTextSelection {

	
	private String text;

	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		// An explicit text, even an empty string, takes precedence over the browser selection.
		if (text != null) {
			return text;
		}
		return getBrowserText();
	}

	private String getBrowserText() {
		int handle = getHandle();
		// Null is returned when the handle is zero, when the control is not a NotesSashControl, or
		// when that control has no browser.
		if (handle == 0) { // can't retrieve control.
			return null;
		}
		
        AbstractNotesControl control = NotesView.getNotesControl(handle);

        if (control instanceof NotesSashControl) {
            EmailBrowser browser = ((NotesSashControl)control).getBrowser();
            if (browser != null) {
            	return browser.getSelectedText();
            }
        }
        return null;
	}
	
    protected void addPropertiesToMap(Map map) {
        super.addPropertiesToMap(map);
        // The flag is put after the inherited properties, so it replaces any notesdoc.browser
        // value they set.
        map.put("notesdoc.browser", "true");
    }	

}
