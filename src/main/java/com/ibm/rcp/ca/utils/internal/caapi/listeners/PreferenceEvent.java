/*
 * Event whose source is a preference manager and whose single object is the preference that
 * changed.
 */
package com.ibm.rcp.ca.utils.internal.caapi.listeners;

import com.ibm.rcp.ca.utils.internal.caapi.model.IPreference;
import com.ibm.rcp.ca.utils.internal.caapi.model.IPreferenceManager;

/**
 * <p>Event for preference property changes.</p>
 * 
 *
 */
public class PreferenceEvent  extends Event {

	public PreferenceEvent(IPreferenceManager source, IPreference pref, int eventType)
	{
		// A typed IPreference selects the single-object constructor, so objects always has length
		// one.
		super(source, pref, eventType);
	}

	public IPreference getPreference()
	{
		Object [] objects = getObjects();
		// On an empty array this returns null, and getPreferenceName then returns null too.
		if(objects == null || objects.length <= 0)
			return null;
			
		return (IPreference)objects[0];
	}
	
	public String getPreferenceName()
	{
		IPreference pref = getPreference();
		if(pref == null)
			return null;
		return pref.getName();
	}
}
