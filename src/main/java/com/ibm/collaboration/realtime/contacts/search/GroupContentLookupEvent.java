package com.ibm.collaboration.realtime.contacts.search;

import java.util.EventObject;

/**
 * An event corresponding to the results of a group 
 * content lookup request.
 * 
 * 
 */
public class GroupContentLookupEvent extends EventObject {

	/**
	 * Fixed version id for serialization; changing the fields without updating it breaks readers
	 * of older serialized events.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An event signifying that a group members search failed.
	 */
	public static final int TYPE_SEARCH_GROUP_MEMBERS_FAILED = 1;
	
	/**
	 * An event signifying that a group members search has succeeded.
	 */
	public static final int TYPE_SEARCH_GROUP_MEMBERS_SUCCEEDED = 2;

	

	/**
	 * Holds one of the TYPE_SEARCH_GROUP_MEMBERS_* values, or whatever value the creator passed.
	 */
	private final int eventType; 
	
	/**
	 * Stays 0 for events built with a GroupInfo, since only the failure constructor sets it.
	 */
	private int reason;

	/**
	 * Set only by the failure constructor; in a success event it stays null even though groupInfo
	 * holds an id.
	 */
	private String groupId;
	
	private String groupName;

	/**
	 * Set only by the success constructor; null in failure events.
	 */
	private GroupInfo groupInfo;
		
	/**
	 * 
	 * @param source	the source of the event
	 * @param eventType	the event type
	 * @param groupId   the groupId searched 
	 * @param groupName the groupName searched
	 * @param reason    the reason for the failure.
	 */
	public GroupContentLookupEvent(Object source, int eventType, String groupId, String groupName, int reason) {
		
		// EventObject throws IllegalArgumentException when the source is null.
		super(source);
		
		this.eventType 	= eventType;
		this.reason		= reason;
		
		this.groupId    = groupId ;
		this.groupName   = groupName;
	}
	
	/**
	 * 
	 * @param source	the source of the event
	 * @param eventType the event type
	 * @param groupInfo the GroupInfo object that contains the Group awareness information 
	 */
	public GroupContentLookupEvent(Object source, int eventType, GroupInfo groupInfo) {
		// Leaves groupId, groupName and reason at their defaults, so readers of a success event
		// must take them from groupInfo.
		super(source);
		this.eventType  = eventType;
		this.groupInfo = groupInfo;
	}
	
	/**
	 * Return the unique groupId.
	 * @return the unique groupId
	 */
	public String getGroupId(){
		// Null for events built with a GroupInfo; use getGroupInfo().getId() instead.
		return groupId;
	}
	
	/**
	 * Return the Group info object returned by the search.  
	 * @return GroupInfo a GroupInfo object.  
	 */
	public GroupInfo getGroupInfo(){
		return groupInfo;
	}
	
	/**
	 * Return the group name searched.
	 * @return the group name searched.
	 */
	public String getGroupName(){
		return groupName;
	}
	
	/**
	 * Returns the event type.
	 * 
	 * @return the event type
	 */
	public int getType(){
		return eventType;		
	}
	
	/**
	 * Returns the reason for the failure.
	 * 
	 * @return the reason for the failure
	 */
	public int getReason(){
		return reason;
	}

}
