package com.ibm.collaboration.realtime.telephony.sti;

/**
 * Interface specifies the methods and properties that must be defined
 * by a UserFinderManager implementation.
 * 
 */
public interface UserFinderManager extends Initializable {    
    
    /**
     * sets the telephony service
     * @param telephonyService
     */
    public void setTelephonyService(STIServiceInternal telephonyService);
    
    /**
     * This method searches for a user by unified number. 
     */
    public void findUserByUnifiedNumber(String unifiedNumber, UserFinderCallbackListener cb);  
    
    /**
     * This method searches for a user by Sametime ID. 
     */
    public void findUserBySametimeId(String sametimeId, UserFinderCallbackListener cb);  
}
