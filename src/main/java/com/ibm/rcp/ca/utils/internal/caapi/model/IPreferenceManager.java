package com.ibm.rcp.ca.utils.internal.caapi.model;

import com.ibm.rcp.ca.utils.internal.caapi.listeners.Listener;

import java.util.List;

/**
 * This manager holds named preferences, each with zero or more values. It tracks pending deletions
 * and modifications until they are persisted, and it notifies listeners of PREF_* events.
 */
public interface IPreferenceManager {


	/**
	 * Returns all of the keys of this preferences manager as Strings 
	 * @return This manager's keys.
	 */
	public List getPreferencesKeys();


	/**
	 * Returns the preference associated with given name
	 * 
	 * @param name
	 * @return
	 */
	public IPreference getPreference(String name);


	/**
	 * Returns values associated with a preference name in String format
	 * 
	 * @param name
	 * @return
	 */
	public String getPreferenceValue(String name);


	/**
	 * Renames a perference for the given old and new names
	 * 
	 * @param oldName
	 * @param newName
	 * @return
	 */
	public boolean renamePreference(String oldName, String newName);


	/**
	 * Renames a given preference to new name
	 * 
	 * @param pref
	 * @param newName
	 * @return
	 */
	public boolean renamePreference(IPreference pref, String newName);


	/**
	 * Sets a perference with given name and value
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public boolean setPreference(String name, String value);


	/**
	 * This is the multi-value form; values holds the String values in order.
	 */
	public boolean setPreference(String name, List values);


	/**
	 * Returns true if a preference with the given name exists in this preference
	 * manager
	 * 
	 * @param name
	 * @return
	 */
	public boolean hasPreference(String name);


	/**
	 * This matches a preference object rather than a name.
	 */
	public boolean hasPreference(IPreference preference);


	/**
	 * Removes the preference with the given name
	 * 
	 * @param name
	 */
	public void deletePreference(String name);


	/**
	 * Removes a given preference from this preference manager
	 * 
	 * @param preference
	 */
	public void deletePreference(IPreference preference);


	/**
	 * Returns all perference sets that are pending to delete
	 * 
	 * @return
	 */
	public List getDeletedPreferences();


	/**
	 * Returns all perference sets that are pending to modify (add / update
	 * / rename )
	 * 
	 * @return
	 */
	public List getModifiedPreferences();


	/**
	 * Creates a deep copy of this class.
	 * 
	 */
	public IPreferenceManager creatCopy();


	/**
	 * Returns the number of preferences in this preference manager
	 * 
	 * @return
	 */
	public int noOfPreferences();


	/**
	 * Appends the given value to given preference in this manager
	 * 
	 * @param preference
	 * @param value
	 * @return true - if the prefernce and value is added. false - if
	 * value is already there in prefernce or if manager doesn't have
	 * the given preference
	 * 
	 */
	public boolean appendValue(IPreference preference, String value);


	/**
	 * Appends the given value to given preference in this manager
	 * 
	 * @param preference
	 * @param value
	 * @return true - if the prefernce and value is added. false - if
	 * value is already there in prefernce or if manager doesn't have
	 * the given preference
	 * 
	 */
	public boolean appendValue(String preference, String value);


  	/**
	 * <p>Returns all qualifying listeners registered with this preference event notifier.</p> 
	 * 
	 * 	 
	 */
	public Listener [] getAllListeners ();
	
	/**
	 * <p>Returns qualifying listeners registered with this event notifier of the specified event type.</p> 
	 * 
	 * @param eventType The event type of interest 
	 
	 */
	public Listener [] getListeners ( int eventType );
	
	/**
	 * <p>Adds the listener provided it is not <code>null</code>.</p> 
	 * 
	 * @param eventType  The event type of interest
	 *  
	 */
	public void addListener ( int eventType, Listener listener );
	
	/**
	 * <p>Removes the listener provided it is not <code>null</code> and is registered for the event type provided.</p> 
	 * 
	 * <p>If so, the listener is notified (<code>removed()</code>) of its removal from the event notifier and is no longer called when events of this type occur.</p>
	 * 
	 * @param eventType The event type of interest
	 
	 */
	public void removeListener ( int eventType, Listener listener );	

}
