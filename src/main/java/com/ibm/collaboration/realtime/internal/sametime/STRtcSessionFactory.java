/*
 * Creates Sametime sign-in info and turns it into sessions; createRtcSession accepts only
 * STSigninInfo, such as the objects getSigninInfo returns.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.ProtocolSessionFactory;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SigninInfo;

public class STRtcSessionFactory implements ProtocolSessionFactory {
	
	public SigninInfo getSigninInfo() {
		return new STSigninInfo();
	}
	
	public synchronized RtcSession createRtcSession(SigninInfo info) {
    	if(info instanceof STSigninInfo) {
    		return new STRtcSession((STSigninInfo) info);
    	} else {
    		// Any other SigninInfo type is rejected with IllegalArgumentException.
    		throw new IllegalArgumentException("Unsupported SigninInfo type: " + info.getClass().getName());
    	}
    }


}
