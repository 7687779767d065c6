package com.ibm.collaboration.realtime.contacts.search;

import java.util.EventObject;

/**
 * Event object created by lookup result events, which includes 
 * results from lookup requests.
 * 
 * 
 */
public class LookupEvent extends EventObject {

	/**
	 * Fixed version id for serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Search success event type 
	 */
	public static final int RESOLVE_SUCCESS = 1;
	
	/**
	 * Search failure event type
	 */
	public static final int RESOLVE_FAILURE = 2;
	
	/**
	 * Search conflict event type
	 */
	public static final int RESOLVE_CONFLICT = 3;

	/**
	 * One of the RESOLVE_* values; the constructor does not check it.
	 */
	private int eventType;

	/**
	 * Only the five-argument constructor fills this field; the other constructors leave it null.
	 */
	private ContactInfo resolvedContactsInfo[];

	private GroupInfo resolvedGroupInfo[];
	
	/**
	 * Filled only by the failure-names constructor; null in every other case.
	 */
	private String[] failedNames;
	
	private String mLookupName;

	/**
     * Create a new lookup event with the given event object.
     * 
     * @param source The normal event source object for the initiating lookup request.
     * @param type A RESOLVE_* type value for the result of a lookup request.
     */
    public LookupEvent(Object source, int type) {
    	// EventObject throws IllegalArgumentException when the source is null.
    	super(source);
    	eventType = type;
    }
    
    /**
     * 
     * @param source The normal event source object for the initiating lookup request.
     * @param type A RESOLVE_* type value for the result of a lookup request.
     * @param failedNames the names that could not be resolved
     */
    public LookupEvent(Object source, int type, String failedNames[]) {
    	// Chains to the base constructor, so the contact, group and lookup-name fields stay null.
    	this(source, type);    	
    	this.failedNames = failedNames;
    }
    
    /**
     * 
     * @param source The normal event source object for the initiating lookup request.
     * @param type A RESOLVE_* type value for the result of a lookup request.
     * @param lookupName the lookup string
     * @param resolvedContactsInfo the list of resolved contacts
     * @param resolvedGroupsInfo the list of resolved groups
     */
    public LookupEvent(Object source, int type, String lookupName, ContactInfo resolvedContactsInfo[], GroupInfo resolvedGroupsInfo[]) {
    	// failedNames stays null here, so success and conflict events carry no failure list.
    	this(source, type);
    	mLookupName = lookupName;
    	this.resolvedContactsInfo = resolvedContactsInfo;
    	this.resolvedGroupInfo = resolvedGroupsInfo;
    	 
    }
    
    /**
     * Method to retrieve the list of users who have names which are 
     * exact match to the SearchString
     * 
     * @return list of resolved contacts for a conflict event
     */
    public ContactInfo[] getContactInfos() {
    	// Returns the array that was passed in, not a copy, so changes made by one listener are
    	// seen by the others. Null unless the five-argument constructor was used.
    	return resolvedContactsInfo;
    }
    
    /**
     * Method to retrieve the latest event type
     * 
     * @return the event type
     */
    public int getType() {
    	return eventType;
    }
    
    /**
     * Method to retrieve the list of failed names. This is only relevant for a
     * failure event type
     * 
     * @return the failed names that were specified for lookup
     */
    public String[] getFailedNames() {
    	// Null unless the failure-names constructor was used.
    	return failedNames;
    }

	/**
	 * Method to retrieve the list of groups which are exactly match for 
     * SearchString
	 * 
	 * @return Group information for resolved groups.
	 */
	public GroupInfo[] getGroupInfos() {
		// Returns the array that was passed in; null when it was never set.
		return resolvedGroupInfo;
	}
	
	/**
	 * Return the lookup string specified.
	 * @return the lookup name
	 */
	public String getLookupName() {
		return mLookupName;
	}
}
