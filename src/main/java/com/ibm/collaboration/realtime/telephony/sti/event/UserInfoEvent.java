package com.ibm.collaboration.realtime.telephony.sti.event;

/**
* This event contains registered profile information of the logged in user (extension numbers, dialing rules, ...).
*/
public interface UserInfoEvent extends STIEvent {

	/**
	 * Type string for user profile information. The request id is a boxed Integer, so it may be
	 * null when no request is tied to the event. Callers should not unbox it without checking. The
	 * setters for display name, Sametime id, telephony user id and unified number are part of the
	 * public interface, so any holder of the event can change those fields.
	 */
	public final static String TYPE = "userInfo";

	/**
	* Request ID associated with this information.
	*/
	public Integer getRequestId();

	/**
	* Sets the display name.
	* @param displayName String
	*/
	public void setDisplayName(String displayName);

	/**
	* Retrieves the display name.
	* @return the display name as a string
	*/
	public String getDisplayName();
    
	/**
	* Sets the Sametime Id.
	* @param sametimeId the sametime id as a string
	*/
	public void setSametimeId(String sametimeId);

	/**
	* Retrieves the Sametime Id.
	* @return the sametime id as a string
	*/
	public String getSametimeId();
    
	/**
	* Sets the mapped user id used by the telephony server.
	* @param userId the user id as a string
	*/
	public void setTelephonyUserId(String userId);

	/**
	* Retrieves the mapped user id of the telephony server.
	* @return the user id as a string
	*/
	public String getTelephonyUserId();
    
	/**
	* Sets the unified extension number.
	* @param unifiedNumber the unified number as a string
	*/
	public void setUnifiedNumber(String unifiedNumber);

	/**
	* Retrieves the unified extension number.
	* @return the unified number as a string
	*/
	public String getUnifiedNumber();

}
