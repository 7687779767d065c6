package com.ibm.collaboration.realtime.telephony.sti.event;

import java.util.List;

/**
 * An instance of this class is received from the CTI server 
 * when it is trying to deliver a call to this device.
 * From a device callerAddressUri standpoint this is an incoming call.
 */

public interface AlertingEvent extends CallEvent {

	/**
	 * STI event type
	 */
	
	public static final String TYPE = "alerting";

    /**
     * Returns the address URI associated with the caller
     * 
     * @return the address URI associated with the caller
     */
    
	public String getCallingAddressUri();
	
    /**
     * Returns the name that can be displayed to represent
     * the caller
     * 
     * @return the name that can be displayed to represent the caller
     */
	
	public String getCallingDisplayName();
	
    /**
     * Returns whether the call is a conference call
     * 
     * @return conference call status
     */
	
	public boolean isConferenceCall();
	
    /**
     * Returns the ID of the conference that the user is invited to.
     * 
     * @return The ID of the conference that the user is invited to
     */
    public String getInvitedConferenceId();
	
    /**
     * Returns the moderator of the conference that the user is invited to.
     * 
     * @return The moderator of the conference that the user is invited to.
     */
    public String getInvitedConferenceModerator();
    
    /**
     * Returns the network address URI of the moderator of this conference
     * 
     * @return The network address URI of the moderator of this conference
     */
    public String getModeratorAddressUri();
    
    /**
     * Returns an array of NetworkAddressUri for devices other than this one to which  
     * this Alerting message will be sent by the CTI server, or null if there are none
     * 
     * @return An array of NetworkAddressUri for devices other than this one to which 
     * this Alerting message will be sent by the CTI server, or null if there are none
     */
    
	public String[] getAlternateAlertingAddressUris();

	
	/**
	 * Return the unique ids of conference participants identified by an AlertingEvent for the conference
	 * 
	 * @return conference participant ids
	 */	
	
	public List getConferenceParticipantIds();

    /**
     * Return the indexes of conference participants identified by an AlertingEvent for the conference
     * 
     * @return conference participant indexes
     */	
	
	public List getConferenceParticipantIndexes();	
}
