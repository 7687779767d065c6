package com.ibm.workplace.noteswc.preferences.user;

import com.ibm.rcp.core.launcher.Launcher;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.workplace.noteswc.NotesWcLogger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * The international prefs change listener.  This singleton listens
 * for any pref changes to core desktopsets prefs.  If it gets a change 
 * that affects BiDi, it calls:
 *   Launcher.setBidiDefault(rtl/ltr)
 *   Launcher.setLocaleDefault(String localeString); where localeString is in java format.
 */
public class InternationalPrefChangeListener implements IEclipsePreferences.IPreferenceChangeListener
{
    // ...........................................................................
    // Globals
    private static final String UILANG       = "UILang";
    private static final String LOCALE        = "Region";
    private static final String UI            = "UserInterface";
    private static final String BIDI          = "EnableBiDiNotes";
    
    // ...........................................................................
    // Fields
    public static final InternationalPrefChangeListener INSTANCE = new InternationalPrefChangeListener();
    /**
     * Cached values are read lazily from this node and are then kept up to date from change
     * events, so a stored value is read at most once.
     */
    private IEclipsePreferences _prefs      = new ManagedSettingsScope().getNode("com.ibm.notes.desktopsets");
    private String              _dir		= null;
    private String				_region		= null;
    private String				_userInterface	= null;
    private boolean             _isBiDiEnabled = false;
    /**
     * This separate flag is needed because false is both the default value and a valid cached
     * value.
     */
    private boolean             _isBiDiEnabledSet = false;
    	
    // ...........................................................................
    // Constructors
	private InternationalPrefChangeListener()
    {
	    super();
	}

    // ...........................................................................
    // Methods
	
	private String getDir()
	{
		if (_dir == null) {
			// The value is cached once it is read, and a later UILang event overwrites it. An
			// absent key means "ltr".
			_dir = _prefs.get(UILANG, "ltr");
		}
		return _dir;
	}

	private String getRegion()
	{
		if (_region == null) {
			_region = _prefs.get(LOCALE, "");
		}
		return _region;
	}

	private String getUserInterface()
	{
		if (_userInterface == null) {
			_userInterface = _prefs.get(UI, "en");
		}
		return _userInterface;
	}

	private boolean isBiDiEnabled()
    {
        if (!_isBiDiEnabledSet) {
            // The value is read once. After that, only EnableBiDiNotes events change it.
            _isBiDiEnabled = _prefs.getBoolean(BIDI, false);
            _isBiDiEnabledSet = true;
        }
        return _isBiDiEnabled;
    }

    /**
     * Called whenever any pref is set in the core's "desktopsets" pref node.
     */
	public synchronized void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event)
	{
		// We only care about this stuff if we're on Windows, so we'll just return
		String op = Platform.getOS();
		// All events on other operating systems are ignored, so the Launcher is never updated
		// there.
		if (!op.equals("win32")) {
			return;
		}
		
		// Check for our interesting keys
		String key = event.getKey();
	    // The new value is null when a key is removed, and it is then treated as an empty
	    // string.
	    String val = event.getNewValue() == null ? "" : (String)event.getNewValue();
	    
	    NotesWcLogger.get().finest("Preference change notification from core.  Key: " + key + ", value=" + val);
	    
	    // A UI or Region change recomputes the locale from both values. It also reapplies the
	    // direction, because the locale change may need it.
	    if (key.equals(UI) || key.equals(LOCALE)) {
			if (key.equals(UI)) {
				// An empty UI value falls back to "en", the same default that getUserInterface
				// uses.
				if (val.length() == 0) {
					_userInterface = "en";
				}
				else {
					_userInterface = val;
				}

				_region = getRegion();
			}
			else if (key.equals(LOCALE)) {
				_region = val;
				_userInterface = getUserInterface();
			}

			String locale = _userInterface;

			// A bare two-letter UI language is replaced by the region when the region starts with
			// the same letters. For example, UI "fr" and region "fr-CA" give "fr_CA". An empty or
			// single-character region makes regionMatches false, so the UI language is kept.
			if (_userInterface.length() == 2 && _userInterface.regionMatches(0, _region, 0, 2)) {
				locale = _region;
			}

			// The Launcher expects the Java locale form, so "fr-CA" is turned into "fr_CA".
			Launcher.setLocaleDefault(locale.replace('-', '_'));

			String dir = getDir();
			if (isBiDiEnabled()) {
				Launcher.setBidiDefault(dir);
			}
			else {
				Launcher.setBidiDefault("ltr");
			}
	    }
	    else if (key.equals(UILANG)) {
			// An empty value counts as "ltr". Any other value is passed on unchanged as the
			// direction.
			if (val.length() == 0 || val.equals("ltr")) {
			    _dir = "ltr";
			}
			else {
			    _dir = val;
			}
			// When BiDi is off, the direction is always forced to "ltr", whatever UILang says.
			if (isBiDiEnabled()) {
				Launcher.setBidiDefault(_dir);
			}
			else {
				Launcher.setBidiDefault("ltr");
			}
		}
	    else if (key.equals(BIDI)) {
		    // If BiDi was disabled (or enabled), pass data into launcher
		    // so that we make the API call.
		    _isBiDiEnabledSet = true;
		    if (val.equals("1")) {
		        // Only the string "1" enables BiDi. Any other value disables it.
		        _isBiDiEnabled = true;
		        Launcher.setBidiDefault(getDir());
		    }
		    else {
		        _isBiDiEnabled = false;
				Launcher.setBidiDefault("ltr");
		    }
		}
	}
}
