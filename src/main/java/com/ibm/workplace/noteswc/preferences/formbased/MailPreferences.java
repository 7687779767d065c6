/*
 * Embeds the form at the shared calendar-profile notes: URL with tabid=1 as the single
 * NotesControl of a dialog page. Tab and focus gain both move focus into the control's native
 * handle, and arrow traversal becomes Tab traversal. createContents stores the control for
 * computeSize, which uses a 650 by 590 hint. Save, cancel, leave and tab switching go to the
 * superclass, and performOk passes true.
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

public class MailPreferences extends NotesDocumentPreferencePage {

	@Override
	protected Control createContents(final Composite parent) {
		String url = "notes:///0000000000000E00/CalendarProfile?OpenFormHannover&tabid=1";
		final NotesControl retCtrl = new NotesControl(parent, 0, url );
		retCtrl.setIsEmbeddedInDialog(true);
		this.setNotesCtrl(retCtrl);
		retCtrl.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent key) {
				// Tab forward sends focus to the native handle; doit keeps its incoming value.
				if ( key.detail == SWT.TRAVERSE_TAB_NEXT ) {
					NotesBootstrap.getNotesBootstrap().setFocus(retCtrl.getHandleNative());
				}
				else
					if ( key.detail == SWT.TRAVERSE_ARROW_NEXT ){
						// An arrow press becomes an allowed Tab traversal, so arrows move between
						// controls.
						key.detail = SWT.TRAVERSE_TAB_NEXT;
						key.doit = true;
					}
					else if ( key.detail == SWT.TRAVERSE_ARROW_PREVIOUS ){
						key.detail = SWT.TRAVERSE_TAB_PREVIOUS;
						key.doit = true;
					}
			}
		});
		if(retCtrl.getIsEmbeddedInDialog()){
			retCtrl.addFocusListener(new FocusListener () {

				public void focusGained(FocusEvent event) {
					// Gaining focus on the SWT wrapper forwards it to the native handle.
					NotesBootstrap.getNotesBootstrap().setFocus(retCtrl.getHandleNative());
				}

				public void focusLost(FocusEvent event) {
					
				}
			});
		}
		
		return retCtrl;
	}
	
	public Point computeSize() {

		return super.getNotesCtrl().computeSize(650, 590, false);
	}
	
	@Override
	public String getTab() {
		
		return null;
	}

	
	@Override
	public String getUrl() {

		// Returns null; the URL in use is fixed inside createContents.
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
