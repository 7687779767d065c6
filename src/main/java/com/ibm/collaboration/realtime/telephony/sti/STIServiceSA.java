package com.ibm.collaboration.realtime.telephony.sti;

/**
 * This interface takes the community user ID as an explicit argument on each call, in contrast to
 * the per-user STIServiceRemote.
 */
public interface STIServiceSA extends Initializable, STIServiceConstants {	
	/**
	 * Checks for the availability of the STI Server
	 * @return true if available; false otherwise
	 */
	public boolean isServiceAvailable();
	
	
	public void addServiceListener(STIServiceListener listener);
	public void removeServiceListener(STIServiceListener listener);
	
	/**
	 * Gets the device list for the specified user.
	 * @param commUserId The community user ID in question.
	 */
	public void getDeviceList(String commUserId);

	/**
	 * Retrieves the contents of the specified users default rule set.
	 * @param commUserId The community user ID in question.
	 */	
	public void getRules(String commUserId);

	/**
	 * Retrieves the specified rule set.
	 * @param commUserId The community user ID in question.
	 * @param ruleSetName The name of the specific rule set to retrieve.
	 */	
	public void getRules(String commUserId, String ruleSetName);
	
	/**
	 * Retrieves a list of all rule set names for the specified user.
	 * @param commUserId The community user ID in question.
	 */	
	public void getRuleSetNames(String commUserId);

	/**
	 * Retrieves the currently active call list for the specified user
	 * @param commUserId The community user ID in question.
	 */
	public void getCalls(String commUserId);

	/**
	 * Drop the specified call
	 * @param commUserId The community user ID in question.
	 * @param callId The call ID to be dropped
	 */
	public void dropCall(String commUserId, String callId);
	
	/**
	 * Drops all calls of the specified user
	 * @param commUserId The community user ID in question.
	 */
	public void dropAllCalls(String commUserId);

	/**
	 * Gets the STI users associated with the specified unified number
	 * @param address The address to be mapped to a community user.
	 */
	public void findUserByUnifiedNumber(String address);

	/**
	 * Gets the STI users associated with the specified sametime ID
	 * @param address The address to be mapped to a community user.
	 */
	public void findUserBySametimeId(String address);

	/**
	 * Gets the contents of all device lists for all devices for the specified user.
	 * @param commUserId The community user ID in question.
	 */
	public void getNamedDeviceLists(String commUserId);
	
	/**
	 * Gets the preferred target for the specified CommUserID.
	 * @param commUserId The community user ID in question.
	 */
	public void getPreferredTarget(String commUserId);
	
    /**
     * Retrieves the logged-in status of all users in the community that we know the
     * status of
     */
    public void getCommunityLoggedInStatus();

    /**
     * This method is used to initiate an outbound call.
     *
     * @param commUserId The community user ID placing the call.
     * @param numbers One or more numbers to which we want to establish a call.
     */    
	public void makeCall(String commUserId, String[] numbers);
		
	/**
	 * Sets the preferred device for the given user, taking the device as a string.
	 */
	public void setPreferredDevice(String commUserId, String deviceStr);
}
