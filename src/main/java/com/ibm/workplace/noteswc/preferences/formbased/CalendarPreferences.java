/*
 * Shows the form at the same fixed notes: URL as the Mail and Access pages but with tabid=2,
 * embedded as a single NotesControl whose native handle receives focus on Tab and whenever the SWT
 * wrapper gains focus. The control must be created and stored by createContents before computeSize
 * runs. Arrow traversal is rewritten into Tab traversal. Save, cancel, leave and tab switching go
 * to the superclass, with performOk passing true.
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

public class CalendarPreferences extends NotesDocumentPreferencePage 
{

	@Override
	protected Control createContents(final Composite parent) {
		String url = "notes:///0000000000000E00/CalendarProfile?OpenFormHannover&tabid=2";
		final NotesControl retCtrl = new NotesControl(parent, 0, url );
		// The embedded flag is set to true here and read back below, where it decides whether the
		// focus listener is added.
		retCtrl.setIsEmbeddedInDialog(true);
		this.setNotesCtrl(retCtrl);
		retCtrl.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent key) 
			{
				if ( key.detail == SWT.TRAVERSE_TAB_NEXT ) 
				{
					NotesBootstrap.getNotesBootstrap().setFocus(retCtrl.getHandleNative());
				}
				else if ( key.detail == SWT.TRAVERSE_ARROW_NEXT )
				{
							// Changing detail and setting doit makes SWT run a Tab traversal for
							// an arrow key.
							key.detail = SWT.TRAVERSE_TAB_NEXT;
							key.doit = true;
				}
				else if ( key.detail == SWT.TRAVERSE_ARROW_PREVIOUS )
				{
							key.detail = SWT.TRAVERSE_TAB_PREVIOUS;
							key.doit = true;
				}
			}
		});
		if(retCtrl.getIsEmbeddedInDialog())
		{
			retCtrl.addFocusListener(new FocusListener() 
			{
				public void focusGained(FocusEvent event) 
				{
					// Focus that lands on the SWT wrapper is passed on to the native handle, the
					// same call the Tab branch makes.
					NotesBootstrap.getNotesBootstrap().setFocus(retCtrl.getHandleNative());
				}
				public void focusLost(FocusEvent event) {}
			});
		}
		return retCtrl;
	}
	
	public Point computeSize() 
	{
		// Uses the 650 by 590 hint that the Mail and Access pages also use.
		return super.getNotesCtrl().computeSize(650, 590, false);
	}
	
	@Override
	public String getTab() {

		return null;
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
