/*
 * Contract for a SIP stack: configure the device registration, attach or detach
 * SIPCallEventHandler callbacks, submit CallAction requests, and set the caller ID and
 * do-not-disturb mode. SIPFactory hands out the registered implementation.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction;

public interface SIPInterface {
	public boolean configureDeviceURI(String deviceURI, int gipsRegId,
			String proxyServerAddr, String username, String password,
			String callerId) throws PhoneGridException;

	public boolean attachCallEventHandler(SIPCallEventHandler handler);

	public boolean detachCallEventHandler(SIPCallEventHandler handler);

	public boolean processCallAction(CallAction action);

	public void setCallerID(String callerID);
	
	public void setDNDMode(boolean enabled);
}
