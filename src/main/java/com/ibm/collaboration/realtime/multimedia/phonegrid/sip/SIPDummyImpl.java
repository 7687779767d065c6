/*
 * SIPInterface implementation in which every boolean method returns false and the void setters
 * discard their arguments, so callers see each configuration, handler or action request as
 * unsuccessful.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction;

/**
 * No-op SIP implementation.
 */
public class SIPDummyImpl implements SIPInterface {

	@Override
	public void setDNDMode(boolean enabled) {
	}

	/**
	 * This five-argument overload is not declared by SIPInterface; like the six-argument one, it
	 * reports failure without reading its arguments.
	 */
	public boolean configureDeviceURI(String deviceURI, int gipsRegId,
			String proxyServerAddr, String username, String callerId) {
		return false;
	}

	@Override
	public boolean attachCallEventHandler(SIPCallEventHandler eventHandler) {
		return false;
	}

	@Override
	public boolean detachCallEventHandler(SIPCallEventHandler eventHandler) {
		return false;
	}

	@Override
	public boolean processCallAction(CallAction action) {
		return false;
	}

	@Override
	public void setCallerID(String callerID) {
	}

	@Override
	public boolean configureDeviceURI(String deviceURI, int gipsRegId,
			String proxyServerAddr, String username, String callerId,
			String displayName) throws PhoneGridException {
		return false;
	}

}
