package com.ibm.collaboration.realtime.telephony.sti;

/**
 * This interface is used when provided to handle asynchronous  
 * {@link TelephoneNumberService TelephoneNumberService} responses.
 * 
 *
 */
public interface TelephoneNumberListener {

    /**
     * Called when telephone number was queried successfully
     * 
     * @param telephoneNumber The telephone number, or null if a telephony user id was
     *  not associated
     * @param sametimeId Sametime ID of the input user
     */
    public void telephoneNumberQueried(
        String telephoneNumber,
        String sametimeId);

    /**
     * Called when the telephone number query failed
     * @param sametimeId Sametime ID of the input user
     */	
	public void telephoneNumberQueryFailed(String sametimeId);
}
