package com.ibm.rcp.ca.utils.internal.caapi.model;

import com.ibm.rcp.ca.utils.internal.caapi.listeners.Listener;

import java.util.Map;

/**
 * This is a portlet-based part of a page. Titles and descriptions are kept per locale, and changes
 * can be observed through the listener methods.
 */
public interface IComponent {

	/**
	 * Returns the id of this component
	 * 
	 * @return id
	 */
	public String getId();

	/**
	 * Returns the id of window
	 * 
	 * @return
	 */
	public String getWindowId();

	/**
	 * Returns all available titles in <code>Map</code> from locale to value pairs. 
	 */
	public Map getUnmodifiableTitles(); 


	/**
	 * Returns the title for current locale
	 * 
	 * @return
	 */
	public String getTitle();


	/**
	 * Returns the title for given locale
	 * 
	 * @return
	 */
	public String getTitle(String locale);


	/**
	 * Sets the title for the current locale
	 * 
	 * @param title
	 */
	public boolean setTitle(String title);


	/**
	 * Sets the title for the locale
	 * 
	 * @param title
	 */
	public boolean setTitle(String title, String locale);


	/** 
	 * Returns all available descriptions in <code>Map</code> from locale to value pairs. 
	 */
	public Map getUnmodifiableDescriptions(); 

	
	/**
	 * Returns description for current locale
	 * 
	 * 
	 * @return
	 */
	public String getDescription();


	/**
	 * Returns description for given locale
	 * 
	 * @return
	 */
	public String getDescripton(String locale);


	/**
	 * Sets description for the current locale
	 * 
	 * @param description
	 */
	public boolean setDescription(String description);


	/**
	 * Sets description for the given locale
	 * 
	 * @param description
	 */
	public boolean setDescripton(String description, String locale);


	/**
	 * Returns the preference manager for this component
	 * 
	 * @return
	 */
	public IPreferenceManager getPreferenceManager();


	/**
	 * This replaces the whole preference manager. Listeners registered on the previous manager
	 * stay with that manager.
	 */
	public void setPreferenceManager(IPreferenceManager preferenceManager);


	/**
	 * Returns an in-memory copy of this component. The data type
	 * of the returned object will be the same as the called object
	 */
	public IComponent createCopy(); 


	/**
	 * <p>Returns all qualifying listeners registered with this event notifier.</p> 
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
