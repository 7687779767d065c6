/*
 * Embeds a form loaded from a fixed notes: URL that opens DirectoryProfile in names.nsf, as the
 * single NotesControl of a dialog page. Tab and focus gain both push focus into the control's
 * native handle, and arrow traversal is rewritten as Tab traversal. The control is stored through
 * setNotesCtrl, which computeSize depends on. Save, cancel, leave and tab switching go to
 * NotesDocumentPreferencePage, and performOk passes true.
 */
package com.ibm.workplace.noteswc.preferences.formbased;

import com.ibm.workplace.noteswc.NotesBootstrap;
import com.ibm.workplace.noteswc.preferences.NotesDocumentPreferencePage;
import com.ibm.workplace.noteswc.swt.NotesControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ContactPreferences extends NotesDocumentPreferencePage {

	@Override
	protected Control createContents(final Composite parent) {
		String url = "notes:///names.nsf/DirectoryProfile?OpenFormHannover";
		final NotesControl retCtrl = new NotesControl(parent, 0, url );
		retCtrl.setIsEmbeddedInDialog(true);
		this.setNotesCtrl(retCtrl);
		retCtrl.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent key) {
				if ( key.detail == SWT.TRAVERSE_TAB_NEXT ) {
					// Tab forward hands focus to the native handle and does not change doit.
					NotesBootstrap.getNotesBootstrap().setFocus(retCtrl.getHandleNative());
				}
				else
					if ( key.detail == SWT.TRAVERSE_ARROW_NEXT ){
						key.detail = SWT.TRAVERSE_TAB_NEXT;
						key.doit = true;
					}
					else if ( key.detail == SWT.TRAVERSE_ARROW_PREVIOUS ){
						// Left or Up is treated as Shift+Tab, so it leaves the control instead of
						// moving inside it.
						key.detail = SWT.TRAVERSE_TAB_PREVIOUS;
						key.doit = true;
					}
			}
		});
		if(retCtrl.getIsEmbeddedInDialog()){
			retCtrl.addFocusListener(new FocusListener () {

				public void focusGained(FocusEvent event) {
					NotesBootstrap.getNotesBootstrap().setFocus(retCtrl.getHandleNative());
				}

				public void focusLost(FocusEvent event) {
					
				}
			});
		}
		
		return retCtrl;
	}
	
	
	@Override
	public String getTab() {

		return null;
	}


	public Point computeSize() {

		// The height hint of 690 is 100 more than the 590 used by the calendar-profile pages.
		return super.getNotesCtrl().computeSize(650, 690, false);
	}


	@Override
	public String getUrl() {

		// Returns null; the URL used is the local one built in createContents.
		return null;
	}


	@Override
	public boolean okToLeave() {

		return super.okToLeave();
	}


	@Override
	public boolean performOk() {

		return super.performOk(true);
	}


	@Override
	public void switchToTab() {

		super.switchToTab();
	}


	@Override
	public boolean performCancel() {

		return super.performCancel();
	}

}
