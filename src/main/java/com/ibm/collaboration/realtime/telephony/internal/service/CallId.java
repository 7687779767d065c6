package com.ibm.collaboration.realtime.telephony.internal.service;

/**
 * The call id that call service providers hand to the core and receive back.
 */
public class CallId extends com.ibm.collaboration.realtime.telephony.service.CallId {
	/**
	 * Both values go to the public CallId constructor. Providers deal only in this package's type.
	 */
	public CallId(String id, Object providerData) {
		super(id, providerData);
	}
}
