/*
 * Preference page whose init clears the inherited bAddLink flag and loads linkText from a resource
 * string, then runs the base NotesPreferencePage init with those values already set.
 */
package com.ibm.workplace.noteswc.preferences.user;

import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.preferences.NotesPreferencePage;

import org.eclipse.ui.IWorkbench;

/**
 * An experience for the global spellcheck options.
 */
public class InternationalSpellcheck extends NotesPreferencePage
{
	public void init( IWorkbench workbench )
	{
		bAddLink = false;
        linkText = NotesWcLogger.getResourceString("str.notes.preferencepage.linkarea");
		super.init(workbench);
	}
}
