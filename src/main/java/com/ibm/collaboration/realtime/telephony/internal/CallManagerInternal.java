/*
 * Extends the public CallManager with the core's own operations. These are setting up and tearing
 * down the manager, and reaching the active and connected calls. They also list, save and check
 * endpoints and choose a preferred one, and reach the device controller. Incoming calls can be
 * answered or redirected by id, named commands can be run, and the incoming-call timeout can be
 * set.
 */
package com.ibm.collaboration.realtime.telephony.internal;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;

import java.util.List;

public interface CallManagerInternal extends CallManager {
	void initialize() throws TelephonyServiceException;
	void destroy() throws TelephonyServiceException;
	Call getActiveCall();
	/** The call of an incoming call id, made when first asked for (null for an unknown id). */
	Call createCall(String callId) throws TelephonyServiceException;
	List getConnectedCalls();
	List getEndpoints() throws TelephonyServiceException;
	/**
	 * Takes an endpoint list and returns a typed list, unlike getEndpoints and saveEndpoints,
	 * which use raw Lists.
	 */
	List<com.ibm.collaboration.realtime.telephony.EndpointDescriptor> getObsoleteEndpoints(List<com.ibm.collaboration.realtime.telephony.EndpointDescriptor> endpoints) throws TelephonyServiceException;
	void saveEndpoints(List endpoints) throws TelephonyServiceException;
	/**
	 * Besides the chosen endpoint, takes a second endpoint and a flag telling whether the user
	 * made the change by hand.
	 */
	void setPreferredEndpoint(com.ibm.collaboration.realtime.telephony.EndpointDescriptor endpoint,
			com.ibm.collaboration.realtime.telephony.EndpointDescriptor otherEndpoint, boolean changedManually) throws TelephonyServiceException;
	AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException;
	Call connectIncomingCall(String callId, CallOptions options, CallListener listener) throws TelephonyServiceException;
	void redirectIncomingCall(String callId, Address address) throws TelephonyServiceException;
	/**
	 * Runs a command named by a string with an array of arguments; the result comes back as an
	 * untyped Object.
	 */
	Object executeCommand(String command, Object[] args) throws TelephonyServiceException;
	/**
	 * The timeout is a whole number of seconds as an int.
	 */
	void setIncomingCallTimeoutSeconds(int seconds);
}
