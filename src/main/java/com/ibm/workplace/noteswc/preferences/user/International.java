package com.ibm.workplace.noteswc.preferences.user;

import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.workplace.noteswc.preferences.NotesPreferencePage;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.ui.IWorkbench;

/**
 * The preference page for International preferences.
 * Subclasses standard page in order to hook in a preference change 
 * listener for the general international prefs.
 */
public class International extends NotesPreferencePage 
{
	// ...........................................................................
	// Methods
    
    
	public void init ( IWorkbench workbench )
	{
	    // add a preference change listener for the pref change events that 
	    // affect bidi calculation.
		IEclipsePreferences desktopPrefs = new ManagedSettingsScope().getNode("com.ibm.notes.desktopsets");
		// The listener is a singleton, so opening this page more than once does not create extra
		// listener instances. The listener is registered before super.init so that changes made
		// during page setup are already seen.
		desktopPrefs.addPreferenceChangeListener(InternationalPrefChangeListener.INSTANCE);
		
		// then call the rest of init.
		super.init(workbench);
	}
}
