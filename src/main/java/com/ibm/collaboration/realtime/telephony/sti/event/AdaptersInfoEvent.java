package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * An instance of this class is received from an STI server providing information on
 * various adapters, indicating their operational status and readiness to interact
 */

public interface AdaptersInfoEvent extends STIEvent {

	/**
	 * STI event type
	 */
	
	public static final String TYPE = "adaptersInfo";
	
    /**
     * Set the status of the STI server's communications adapter
     * 
     * @param adapter communications adapter status
     */
	
	public void setCommunicationsReady(String adapter);

    /**
     * Get the status of the STI server's communications adapter
     * 
     * @return communications adapter status
     */	
	
	public String getCommunicationsReady();
	
    /**
     * Set the status of the STI server's presence adapter
     * 
     * @param adapter presence adapter status
     */
	
	public void setPresenceReady(String adapter);
	
    /**
     * Get the status of the STI server's presence adapter
     * 
     * @return presence adapter status
     */	
	
	public String getPresenceReady();	

}
