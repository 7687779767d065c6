/*
 * Implements both callbacks with empty bodies, so a listener can extend it and override only what
 * it needs.
 */
package com.ibm.collaboration.realtime.telephony.sti;

public class CommunityLoggedInStatusCallbackAdapter 
                  implements CommunityLoggedInStatusCallbackListener {

    public void onResult(AdaptersInfo adaptersInfo) {}
    public void onFault(Exception e) {}
    
}
