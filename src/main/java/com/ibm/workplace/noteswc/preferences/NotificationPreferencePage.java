/*
 * Preference page without Default or Apply buttons whose whole content is one label showing a
 * localized message from the resource bundle.
 */
package com.ibm.workplace.noteswc.preferences;

import com.ibm.workplace.noteswc.NotesWcLogger;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class NotificationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage 
{

	  
	public void init(IWorkbench workbench) 
	{
			// Hides the Default and Apply buttons; JFace reads this flag when the page control is
			// built, so it runs in init.
			noDefaultAndApplyButton();
	}

	protected Control createContents(Composite parent) 
	{
		// The label itself is returned as the page control, so nothing else fills the page.
		Label control = new Label(parent,SWT.NONE);
		control.setText(NotesWcLogger.getResourceString("str.notes.preferencepage.morepreference"));
		return control;
	}

	
	
	}
