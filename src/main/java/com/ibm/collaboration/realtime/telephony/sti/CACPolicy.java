/*
 * Initializable policy whose one lookup returns a domain string for the given userId.
 */
package com.ibm.collaboration.realtime.telephony.sti;

public interface CACPolicy extends Initializable {

    String getCacDomainForIp(String userId);
}
