package com.ibm.collaboration.realtime.telephony.sti;

/**
 * This interface is to perform mapping of Sametime ID to corresponding  
 * telephone number.
 * 
 *
 */
public interface TelephoneNumberService extends Initializable {

    /**
     * Get a telephone number for a given Sametime userId
     * 
     * @param sametimeId The Sametime userId
     * @param listener The telephone number listener, which will return response of the query.
     * 
     * @see TelephoneNumberListener#telephoneNumberQueried(String, String)
     */
    public void getTelephoneNumber(
        String sametimeId,
        TelephoneNumberListener listener);
}
