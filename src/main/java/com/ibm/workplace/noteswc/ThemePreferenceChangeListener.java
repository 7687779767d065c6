/*
 * Watches the instance-scope "com.ibm.rcp.ui" preference node for theme and font size changes and
 * forwards each change to the dispatcher as an XML request. The constructor schedules a background
 * job that looks up and caches the node in _rcpUINode, then registers prefListener on it. dispose
 * removes the listener through the same cached node. Theme values are first mapped to a theme
 * name, and NoteswcPlugin.initThemeParameter runs after each theme post. Font sizes are posted
 * unchanged.
 */
package com.ibm.workplace.noteswc;

import com.ibm.workplace.notes.ipc.IDispatcherService;
import com.ibm.workplace.notes.ipc.xml.util.XMLElement;
import com.ibm.workplace.notes.ipc.xml.util.XMLText;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;

public class ThemePreferenceChangeListener {

	private final static String WED_THEME_PREFERENCE = "WED_THEME_PREFERENCE";
	private final static String FONT_THEME_PREFERENCE = "FONT_SIZE";
    private final static String RCP_UI_NODE = "com.ibm.rcp.ui";
    /**
     * Filled by the first successful lookup in getRCPUIPreferenceNode and shared by registration
     * and dispose; it stays null while the preferences service or root node is unavailable.
     */
    private IEclipsePreferences _rcpUINode;
    
	public ThemePreferenceChangeListener() {
		NotesWcDefaultJob addPreferenchChangeListenerJob = new NotesWcDefaultJob("Add preference change listener") {
			protected IStatus run(IProgressMonitor monitor) {
				// If the node cannot be resolved when the job runs, the listener is not added, and
				// the job is not rescheduled.
				if (getRCPUIPreferenceNode() != null) {
					_rcpUINode.addPreferenceChangeListener(prefListener);
				}

				return Status.OK_STATUS;
			}
		};
		// Runs the registration about 50 ms after construction rather than on the constructing
		// thread.
		addPreferenchChangeListenerJob.schedule(50);
	}
	
	private final IEclipsePreferences.IPreferenceChangeListener prefListener = new IEclipsePreferences.IPreferenceChangeListener() {

		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			if ( WED_THEME_PREFERENCE.equals(event.getKey())) {
				Object newVal = event.getNewValue();
				// A null new value means the key was removed; re-reading with a "" default then
				// yields an empty string, which updateNotesTheme maps to "Notes8".
				if (newVal ==  null) {
					newVal = Platform.getPreferencesService().getString(RCP_UI_NODE, WED_THEME_PREFERENCE, "", null);
				}
				if (newVal != null) {
					updateNotesTheme( newVal.toString());
					NoteswcPlugin.initThemeParameter();
				}
			} else if (FONT_THEME_PREFERENCE.equals(event.getKey())) {
				Object newVal = event.getNewValue();
				if (newVal ==  null) {
					newVal = Platform.getPreferencesService().getString(RCP_UI_NODE, FONT_THEME_PREFERENCE, "", null);
				}
				if (newVal != null) {
					// Builds a request element with a FontPrefChange child whose fontsize
					// attribute carries the raw preference value, for example "12".
					XMLText request = new com.ibm.workplace.notes.ipc.xml.util.XMLText(
						    "request");
						XMLElement fontPrefChange = request
							    .addChild("FontPrefChange");
						fontPrefChange.addAttr("fontsize", newVal.toString());
					
						String reqXml = request.toString();
						NotesDispatcherService.getInstance().postMessage(reqXml);
				}
			}
		}
	};
    
    //Get the WED preference node
    private IEclipsePreferences getRCPUIPreferenceNode() {
        if (_rcpUINode != null) {
            return _rcpUINode;
        }

        IPreferencesService service = Platform.getPreferencesService();
        if (service != null) {
            IEclipsePreferences rootNode = service.getRootNode();
            if (rootNode != null) {
                // Walks root, then "instance", then "com.ibm.rcp.ui", the same name held in
                // RCP_UI_NODE.
                _rcpUINode = (IEclipsePreferences) rootNode.node("instance").node("com.ibm.rcp.ui");
            }
        }
        return _rcpUINode;
    }
	/**
	 * Maps a UI theme id to the name sent to the dispatcher, ignoring case: e.g.
	 * "com.ibm.rcp.ui.themes.native" gives "OSTheme", and any unrecognised value, including "",
	 * keeps the default "Notes8".
	 */
	private void updateNotesTheme(String uiValue) {
	    String notesValue = "Notes8";
	    if(uiValue.equalsIgnoreCase("com.ibm.notes.branding.theme.lowvis"))
	    {
	        notesValue = "OSThemeLowVision";
	    }
	    else if(uiValue.equalsIgnoreCase("com.ibm.notes.branding.theme.native")
	            || uiValue.equalsIgnoreCase("com.ibm.rcp.ui.themes.native"))
	    {
	        notesValue = "OSTheme";
	    }
	    else if(uiValue.equalsIgnoreCase("com.ibm.rcp.ui.themes.wed61"))
	    {
	        notesValue = "Expeditor";
	    }
	    
		XMLText request = null;
		XMLElement ThemePrefChange = null;

		{
			request = new XMLText("request");
			ThemePrefChange = request.addChild("ThemePrefChange");
			ThemePrefChange.addAttr("themename", notesValue);
		}

		String xmlReq = request.toString();
		IDispatcherService service = NotesDispatcherService.getInstance();
		// When no dispatcher instance exists the theme change is dropped without error.
		if (service != null) {
			service.postMessage(xmlReq);
		}
	}
	/**
	 * Unregisters the same prefListener instance that was added, so the node must resolve here too
	 * for removal to happen.
	 */
	public void dispose() {
		if (getRCPUIPreferenceNode() != null) {
			_rcpUINode.removePreferenceChangeListener(prefListener);
		}
	}
}
