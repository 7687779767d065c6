/*
 * Entry point to the telephony service. Listeners are registered for call events, calls are found
 * by id, capabilities and service availability are queried, and calls are started or incoming ones
 * rejected. It also hands out the audio player and the phone device controller.
 */
package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

public interface CallManager {
	void addListener(CallListener listener) throws TelephonyServiceException;
	void removeListener(CallListener listener) throws TelephonyServiceException;
	Call getCall(String callId) throws TelephonyServiceException;
	/**
	 * The capability argument is one of the names in Capability.
	 */
	boolean isCapabilitySupported(String capability);
	boolean isServiceAvailable();
	/**
	 * Paired with isServiceAvailable: the exception that goes with a service that is unavailable.
	 */
	Exception getServiceUnavailableCause();
	MediaPlayer getAudioPlayer() throws TelephonyServiceException;
	PhoneDeviceController getPhoneDeviceController() throws TelephonyServiceException;
	void rejectIncomingCall(String callId) throws TelephonyServiceException;
	void setAudioPort(String port) throws TelephonyServiceException;
	void setVideoPort(String port) throws TelephonyServiceException;
	/**
	 * Starts a call to a dialled number; the overload below takes persons and options instead.
	 */
	void startUiCall(String number) throws TelephonyServiceException;
	/** Calls the persons (at their directory numbers) with the options (null: a telephone call). */
	void startUiCall(com.ibm.collaboration.realtime.people.Person[] persons, CallOptions options) throws com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException, TelephonyServiceException;
}
