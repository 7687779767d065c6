/*
 * Embeds a form loaded from a fixed notes: URL that opens LocationsDialog in names.nsf, as the
 * single NotesControl of a dialog page, routing Tab and focus gain into the control's native
 * handle. Arrow traversal is rewritten as Tab traversal. No computeSize is declared here, unlike
 * the other form pages. performOk passes false to the superclass, while the other form pages pass
 * true; all other lifecycle calls go straight to the superclass.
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class LocationPreferences extends NotesDocumentPreferencePage  
{

	@Override
	protected Control createContents(final Composite parent) 
	{
		String url = "notes:///names.nsf/LocationsDialog?OpenFormHannover";
		final NotesControl retCtrl = new NotesControl(parent, 0, url );
		retCtrl.setIsEmbeddedInDialog(true);
		// Storing the control lets the superclass methods called below work on it.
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
		// The flag set to true above decides this, so the focus listener is added when the getter
		// reports it.
		if(retCtrl.getIsEmbeddedInDialog())
		{
			retCtrl.addFocusListener(new FocusListener() 
			{
				public void focusGained(FocusEvent event) 
				{
					NotesBootstrap.getNotesBootstrap().setFocus(retCtrl.getHandleNative());
				}
				public void focusLost(FocusEvent event) {}
			});
		}
		
		return retCtrl;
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

		// false is passed here, while every other form page in this package passes true.
		return super.performOk(false);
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
