/*
 * Initializable manager that is given the telephony service, then answers each status request
 * through the passed listener.
 */
package com.ibm.collaboration.realtime.telephony.sti;

public interface CommunityLoggedInStatusCallbackManager extends Initializable {

    public void setTelephonyService(STIServiceInternal telephonyService);
    
    public void getCommunityLoggedInStatus(CommunityLoggedInStatusCallbackListener cb);

}
