/*
 * Preference page without Default or Apply buttons whose whole content is one label with a
 * localized under-construction message from the resource bundle.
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

public class UnderConstructionPreferencePage extends PreferencePage implements IWorkbenchPreferencePage 
{

	  
	public void init(IWorkbench workbench) 
	{
			noDefaultAndApplyButton();
	}

	protected Control createContents(Composite parent) 
	{
		// The label itself is returned as the page control, so the page shows only this text.
		Label control = new Label(parent,SWT.NONE);
		control.setText(NotesWcLogger.getResourceString("str.notes.preferencepage.underconstruction"));
		return control;
	}

	
	
	}
