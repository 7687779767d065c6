/*
 * Singleton that watches the managed desktop settings node and, on Windows only, pushes the
 * content language setting into the XULRunner browser whenever the interface language, region or
 * content language changes.
 */
package com.ibm.xsp.rcp.moz;

import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Listens for locale preference changes and sets the Mozilla content language preference.
 *
 */
public class XspXulLocalePreferenceListener implements IEclipsePreferences.IPreferenceChangeListener {
	/**
	 * Created when the class loads, which registers the listener at once; if the settings node is
	 * missing, nothing is registered and no events arrive.
	 */
	public static final XspXulLocalePreferenceListener INSTANCE = new XspXulLocalePreferenceListener();
	private static XspXulRunnerBrowser	_xulBrowser;
	private IEclipsePreferences			_prefs		= null;

	private XspXulLocalePreferenceListener() {
		_prefs = new ManagedSettingsScope().getNode("com.ibm.notes.desktopsets"); //$NON-NLS-1$
		if( _prefs != null ) {
			_prefs.addPreferenceChangeListener(this);
		}
	}

	/**
	 * Must be called before a matching change arrives, since preferenceChange uses the browser
	 * without a null check.
	 */
	public void setBrowser( XspXulRunnerBrowser xulBrowser ) {
		_xulBrowser = xulBrowser;
	}
	
	/**
	 * Each colon in the stored value becomes a comma, so fr:en becomes fr,en; en is used when the
	 * setting is absent.
	 */
	private String getContentLanguagePreference(){
		return _prefs.get("ContentLanguage", "en").//$NON-NLS-1$ //$NON-NLS-2$
			replaceAll(":", ",");
	}

	public synchronized void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
		if (!Platform.getOS().equals(Platform.OS_WIN32)) {
			return;
		}
		String key = event.getKey();
		if (key.equals("UserInterface") ||  //$NON-NLS-1$
			key.equals("Region")	 ||  //$NON-NLS-1$
			key.equals("ContentLanguage")) { //$NON-NLS-1$
			_xulBrowser.setLocaleDefault(getContentLanguagePreference());	
		}
	}

}
