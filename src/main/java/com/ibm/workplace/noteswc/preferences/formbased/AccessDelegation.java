/*
 * Builds a preference page whose only content is a NotesControl loading a fixed notes: URL ending
 * in tabid=3, and wires keyboard traversal and focus so they reach the control's native handle.
 * createContents stores the control through setNotesCtrl, and computeSize reads it back, so
 * computeSize needs createContents to have run first. Leaving, saving, cancelling and tab
 * switching are handed to NotesDocumentPreferencePage, and performOk passes true.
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

public class AccessDelegation extends NotesDocumentPreferencePage {

	@Override
	protected Control createContents(final Composite parent) {
		String url = "notes:///0000000000000E00/CalendarProfile?OpenFormHannover&tabid=3";
		final NotesControl retCtrl = new NotesControl(parent, 0, url );
		retCtrl.setIsEmbeddedInDialog(true);
		this.setNotesCtrl(retCtrl);
		retCtrl.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent key) {
				// Tab forward moves focus into the native handle, and doit is left as SWT set it.
				if ( key.detail == SWT.TRAVERSE_TAB_NEXT ) {
					NotesBootstrap.getNotesBootstrap().setFocus(retCtrl.getHandleNative());
				}
				else
					if ( key.detail == SWT.TRAVERSE_ARROW_NEXT ){
						// An arrow key becomes Tab traversal and is allowed, so Right or Down
						// leaves the control as Tab would.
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
		
		// Asks the stored control for its size with a fixed hint of 650 by 590.
		return super.getNotesCtrl().computeSize(650, 590, false);
	}


	@Override
	public String getUrl() {
		
		return null;
	}


	@Override
	public boolean okToLeave() {
		
		return super.okToLeave();
	}


	@Override
	public boolean performOk() {
		
		// Passes true where LocationPreferences passes false; the flag's meaning lives in the
		// superclass.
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
