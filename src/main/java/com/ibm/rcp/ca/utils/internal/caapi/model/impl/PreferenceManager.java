package com.ibm.rcp.ca.utils.internal.caapi.model.impl;

import com.ibm.rcp.ca.utils.internal.caapi.listeners.EventTypes;
import com.ibm.rcp.ca.utils.internal.caapi.listeners.PreferenceEvent;
import com.ibm.rcp.ca.utils.internal.caapi.model.IPreference;
import com.ibm.rcp.ca.utils.internal.caapi.model.IPreferenceManager;
import com.ibm.rcp.ca.utils.internal.caapi.model.ListenerBase;
import com.ibm.rcp.ca.utils.internal.caapi.util.TrackMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Default implementation for a Preferences group (collection)
 *
 */
public final class PreferenceManager extends ListenerBase implements
        IPreferenceManager {
    
    /***************************************************************************
     * Static Initialization Objects
     **************************************************************************/
    /**
     * this is the default Logger for this class
     */
    private static Logger logger = Logger.getLogger(PreferenceManager.class
            .getPackage().getName());

    /***************************************************************************
     * Member Variables
     **************************************************************************/
    /**
     * This is the classname of this class
     */
    private static final String CLAZZ = PreferenceManager.class.getName();

    private TrackMap preferences;

    /***************************************************************************
     * Public Functions
     **************************************************************************/
    /**
     * This is the constructor for the this class.
     * 
     * @param preferenceMap
     *            Pre-loaded map of IPreference objects keyed by thier names
     */
    public PreferenceManager(Map preferenceMap) {
        // A null map starts the manager empty; otherwise the given map seeds the TrackMap, so
        // later change tracking works against those entries.
        logger.entering(CLAZZ, "PreferenceManager");
        if (preferenceMap == null) {
            preferences = new TrackMap();
        } else {
            preferences = new TrackMap(preferenceMap);
        }
        logger.exiting(CLAZZ, "PreferenceManager");
    }

    /**
     * This functions creates a copy of the IPreferenceManager and returns that
     * new Object
     * 
     * @return IPreferenceManager the new copy of this object
     */
    public IPreferenceManager creatCopy() {
        logger.entering(CLAZZ, "creatCopy");

        // Each preference is copied through createCopy, so changing a value in the copy leaves
        // this manager's preferences untouched.
        Iterator iter = this.preferences.keySet().iterator();
        Map map = new TrackMap();
        while (iter.hasNext()) {
            Object key = iter.next();
            IPreference value = (IPreference) preferences.get(key);
            // A null value stored under a key would throw NullPointerException here.
            IPreference newValue = value.createCopy();
            map.put(key, newValue);
        }

        IPreferenceManager pm = new PreferenceManager(map);
        logger.exiting(CLAZZ, "creatCopy", pm);
        return pm;
    }

    /**
     * 
     * @see IPreferenceManager#setPreference(String,String)
     */
    public boolean setPreference(String name, String value) {
        // A single value is wrapped in a one-element list, so both setPreference forms follow one
        // path and fire the same events.
        List values = new ArrayList();
        values.add(value);
        return setPreference(name, values);

    }

    /**
     * 
     * @see IPreferenceManager#setPreference(String,List)
     */
    public boolean setPreference(String name, List valueList) {
        logger.entering(CLAZZ, "setPreference", new Object[] { name, valueList });
        // name must be non-null and at least one character long
        if ((name == null) || (name.length() < 1)) {
            logger.exiting(CLAZZ, "setPreference", false);
            return false;
        }

        // update the existing preference or create a new one
        // (event types: 3 = added, 2 = updated)
        int eventType;
        Preference preference;
        // The stored object is cast to Preference, so every entry must be the concrete Preference
        // class; any other IPreference implementation throws ClassCastException.
        IPreference current = (IPreference) preferences.get(name);
        if (current == null) {
            preference = new Preference(name, valueList);
            eventType = EventTypes.PREF_ADD;
        } else {
            preference = (Preference) current;
            preference.setValues(valueList);
            eventType = EventTypes.PREF_MOD;
        }

        // Listeners are notified before the put, so a new preference is not yet in the map while
        // the event is handled.
        notifyListeners(new PreferenceEvent(this, preference, eventType));
        // The preference is stored under its own name, which for a new one is the name passed in.
        preferences.put(preference.getName(), preference);
        logger.exiting(CLAZZ, "setPreference", true);
        return true;
    }

    /**
     * @see IPreferenceManager#deletePreference(String)
     */
    public void deletePreference(String key) {
        logger.entering(CLAZZ, "deletePreference", new Object[] { key });
        // The removed event always fires, even for an unknown key; in that case it carries a null
        // preference.
        IPreference pref = (IPreference) preferences.get(key);
        preferences.remove(key);
        // event type 1 = removed
        notifyListeners(new PreferenceEvent(this, pref, EventTypes.PREF_DEL));
        logger.exiting(CLAZZ, "deletePreference");
    }

    /**
     * @see IPreferenceManager#deletePreference(IPreference)
     */
    public void deletePreference(IPreference pref) {
        // A null pref throws NullPointerException here.
        deletePreference(pref.getName());
    }

    /**
     * @see IPreferenceManager#getPreferencesKeys()
     */
    public List getPreferencesKeys() {
        logger.entering(CLAZZ, "getPreferencesKeys");
        // The keys are copied into a new list and wrapped read-only, so later additions or
        // removals leave the returned list as it was.
        List lkeys = new ArrayList(preferences.keySet());
        List keys = Collections.unmodifiableList(lkeys);
        logger.exiting(CLAZZ, "getPreferencesKeys", keys);
        return keys;
    }

    /**
     * @see IPreferenceManager#getPreference(String)
     */
    public IPreference getPreference(String name) {
        logger.entering(CLAZZ, "getPreference", new Object[] { name });
        IPreference result = (IPreference) preferences.get(name);
        logger.exiting(CLAZZ, "getPreference", result);
        return result;
    }

    /**
     * @see IPreferenceManager#getPreferenceValue(String)
     */
    public String getPreferenceValue(String name){
        logger.entering(CLAZZ, "getPreferenceValue", new Object[] { name });
        String result;
        // getPreference is called twice, and each call logs its own entry and exit.
        if (getPreference(name) != null) {
            result = getPreference(name).getFirstValue();
            logger.exiting(CLAZZ, "getPreferenceValue", result);
            return result;
        } else {
        	logger.exiting(CLAZZ, "getPreferenceValue", null);
        	return null;
        }
    }

    /**
     * @see IPreferenceManager#hasPreference(String)
     */
    public boolean hasPreference(String name) {
        logger.entering(CLAZZ, "hasPreference", new Object[] { name });
        // This checks whether the key is present, so a key mapped to null still counts as present.
        boolean result = preferences.containsKey(name);
        logger.exiting(CLAZZ, "hasPreference", result);
        return result;
    }

    /**
     * @see IPreferenceManager#hasPreference(IPreference)
     */
    public boolean hasPreference(IPreference pref) {
        return hasPreference(pref.getName());
    }

    /**
	  * @see IPreferenceManager#noOfPreferences()
	  */
	 public int noOfPreferences() {
		 // This only logs an exit record, with no matching entry record.
		 int num = preferences.size();
		 logger.exiting(CLAZZ, "noOfPreferences", String.valueOf(num));
		 return num;
	 }

	/**
	  * @see IPreferenceManager#getDeletedPreferences()
	  */
	 public List getDeletedPreferences() {
		 // The list comes straight from the TrackMap of deleted entries.
		 List ele =  preferences.getDeleted();
		 logger.exiting(CLAZZ, "getDeletedPreferences", ele);
		 return ele;
	 }
	 
	 /**
		  * @see IPreferenceManager#getModifiedPreferences()
		  */
		 public List getModifiedPreferences() {
			 // The exit record is logged under the name getDeletedPreferences.
			 List ele =  preferences.getModified();
			 logger.exiting(CLAZZ, "getDeletedPreferences", ele);
			 return ele;
		 }

    /**
     * @return boolean
     * @param pref
     * @param value
     * @see IPreferenceManager#appendValue(IPreference,String)
     */
    public boolean appendValue(IPreference pref, String value) {
        return appendValue(pref.getName(), value);
    }

    /**
     * @return boolean
     * @param name
     * @param value
     * @see IPreferenceManager#appendValue(String,String)
     */
    public boolean appendValue(String name, String value) {
        logger.entering(CLAZZ, "appendValue", new Object[] { name, value });
        // The stored object is cast to Preference, so it must be that concrete class. An unknown
        // name returns false and fires no event.
        Preference pref = (Preference) preferences.get(name);
        if (pref != null) {
            pref.appendValue(value);
            // event type 2 = updated
            notifyListeners(new PreferenceEvent(this, pref, EventTypes.PREF_MOD));
            logger.exiting(CLAZZ, "appendValue", true);
            return true;
        } else {
            logger.exiting(CLAZZ, "appendValue", false);
            return false;
        }
    }

    /**
     * Creates a string version of all preferences, one per line. This
     * function is for debugging purpose if needed.
     * 
     * @return String the string version of this manager
     */
    @Override
    public String toString() {
        logger.entering(CLAZZ, "toString");
        StringBuffer sb = new StringBuffer();
        Iterator it = preferences.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            sb.append(((IPreference) preferences.get(key)).toString());
            // A separator goes only between entries, so the text has no trailing line break.
            if (it.hasNext()) {
                sb.append(System.getProperty("line.separator"));
            }
        }
        logger.exiting(CLAZZ, "toString", sb.toString());
        return sb.toString();
    }

	public boolean renamePreference(String oldname, String newname) {
		logger.entering(CLAZZ, "renamePreference", new Object[] { oldname,
				newname });
		// The new name is written before the old one is removed. An unknown oldname throws
		// NullPointerException, and renaming to the same name keeps the entry.
		boolean result = setPreference(newname, ((IPreference) preferences
				.get(oldname)).getValues());
		IPreference ele = null;
		// The old entry is removed straight from the map, so no removed event is fired; listeners
		// see only the added or updated event for the new name.
		if (result && !newname.equals(oldname))
			ele = (IPreference) this.preferences.remove(oldname);

		logger.exiting(CLAZZ, "renamePreference", result);

		return result;
	}

	public boolean renamePreference(IPreference pref, String newname) {
		return renamePreference(pref.getName(), newname);
	}

}
