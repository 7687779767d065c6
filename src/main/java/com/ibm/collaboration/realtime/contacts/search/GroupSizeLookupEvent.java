package com.ibm.collaboration.realtime.contacts.search;

import java.util.EventObject;

/**
 * An event signifying that a group size has been looked up successfully
 * or failed.
 * 
 */
public class GroupSizeLookupEvent extends EventObject {
	
	/**
	 * Fixed version id for serialization; keep it in step with the field layout.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An event signifying that a group size search failed.
	 */
	public static final int TYPE_GROUP_SIZE_LOOKUP_FAILED = 1;
	
	/**
	 * An event signifying that a group size search has succeeded.
	 */
	public static final int TYPE_GROUP_SIZE_LOOKUP_SUCCEEDED = 2;
	
	private final int eventType; 
	
	private int reason;
	
	/**
	 * Filled by either constructor: taken directly in the failure case, or copied from groupInfo
	 * in the success case.
	 */
	private String groupId;
	
	private String groupName;
	
	/**
	 * Null for failure events.
	 */
	private GroupInfo2 groupInfo;
	
	/**
	 * 
	 * @param source	the source of the event
	 * @param eventType	the event type
	 * @param groupId   the groupId searched 
	 * @param groupName the groupName searched
	 * @param reason    the reason for the failure.
	 */
	public GroupSizeLookupEvent(Object source, int eventType, String groupId, String groupName, int reason){
		// EventObject rejects a null source.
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
	 * @param groupInfo the GroupInfo2 object, this contains the Group awareness information 
	 */
	public GroupSizeLookupEvent(Object source, int eventType, GroupInfo2 groupInfo) {
		super(source);		
		this.eventType  = eventType;
		// The null check lets a success event be built without info; in that case groupId stays
		// null.
		if(groupInfo != null){
			// The id is copied here so getGroupId() works for both event kinds, unlike
			// GroupContentLookupEvent.
			this.groupId = groupInfo.getId();
		}
		// groupName and reason are not set by this constructor and keep their defaults.
		this.groupInfo = groupInfo;
	}
	
	/**
	 * Return the unique groupId.
	 * @return the unique groupId
	 */	
	public String getGroupId(){
		return groupId;
	}
	
	/**
	 * Return the GroupInfo2 generated from the size search.
	 *  
	 * @return GroupInfo2 a GroupInfo2 object.  
	 */
	public GroupInfo2 getGroupInfo(){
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
	public int getType() {
		return eventType;
	}
	
	/**
	 * Returns the reason for the failure.
	 * 
	 * @return the reason for the failure
	 */
	public int getReason() {
		return reason;
	}
}
