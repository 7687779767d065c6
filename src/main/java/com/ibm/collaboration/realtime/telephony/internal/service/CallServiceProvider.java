/*
 * Declares what a telephony backend offers the core: lifecycle, capability and limit queries,
 * endpoint lists, call setup and control, video, and audio and video devices. startCall and
 * connectIncomingCall return a CallId, and the methods that act on an existing call take that
 * CallId back. An incoming call is named only by a String id until connectIncomingCall turns it
 * into a CallId, so rejectIncomingCall and redirectIncomingCall act on that String id. All methods
 * declare TelephonyServiceException except isServiceAvailable and the one-argument
 * isCapabilitySupported.
 */
package com.ibm.collaboration.realtime.telephony.internal.service;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;

import java.util.List;

import org.eclipse.swt.widgets.Canvas;

/**
 * A telephony service (server link, soft phone ...) that places and controls calls. Calls are
 * named by {@link CallId}; events go to the listeners added here. Registered in the service hub
 * under {@link #SERVICE_TYPE}.
 */
public interface CallServiceProvider {
	/**
	 * The value equals this interface's fully qualified name, so the string has to be changed by
	 * hand if the interface is moved or renamed, or the two stop matching.
	 */
	static final String SERVICE_TYPE = "com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider"; //$NON-NLS-1$

	void initialize() throws TelephonyServiceException;
	void destroy() throws TelephonyServiceException;
	String getServiceVersion() throws TelephonyServiceException;
	boolean isServiceAvailable();
	int getMaximumUsers() throws TelephonyServiceException;
	int getMaximumVideoUsers() throws TelephonyServiceException;
	/**
	 * Unlike the overload that takes a call, this one declares no exception, so it can be asked
	 * without a try block.
	 */
	boolean isCapabilitySupported(String capability);
	void addListener(CallListener listener) throws TelephonyServiceException;
	void removeListener(CallListener listener) throws TelephonyServiceException;
	boolean isCapabilitySupported(String capability, CallId callId) throws TelephonyServiceException;
	/**
	 * Raw List: the element type is not declared here, whereas getObsoleteEndpoints names
	 * EndpointDescriptor, so callers must cast the elements themselves.
	 */
	List getEndpoints() throws TelephonyServiceException;
	/** Of the endpoints, those the provider no longer has. */
	List<com.ibm.collaboration.realtime.telephony.EndpointDescriptor> getObsoleteEndpoints(List<com.ibm.collaboration.realtime.telephony.EndpointDescriptor> endpoints) throws TelephonyServiceException;
	void saveEndpoints(List endpoints) throws TelephonyServiceException;
	void setPreferredEndpoint(com.ibm.collaboration.realtime.telephony.EndpointDescriptor endpoint,
			com.ibm.collaboration.realtime.telephony.EndpointDescriptor otherEndpoint, boolean changedManually) throws TelephonyServiceException;

	/**
	 * addresses is a raw List as well, so nothing here fixes the element type or its order.
	 */
	CallId startCall(List addresses, CallOptions options) throws TelephonyServiceException;
	CallId connectIncomingCall(String callId, CallOptions options) throws TelephonyServiceException;
	void rejectIncomingCall(String callId) throws TelephonyServiceException;
	void redirectIncomingCall(String callId, Address address) throws TelephonyServiceException;
	void endCall(CallId callId) throws TelephonyServiceException;
	void leaveCall(CallId callId) throws TelephonyServiceException;
	void pauseCall(CallId callId) throws TelephonyServiceException;
	void resumeCall(CallId callId) throws TelephonyServiceException;
	void lockCall(CallId callId) throws TelephonyServiceException;
	void unlockCall(CallId callId) throws TelephonyServiceException;
	void muteCall(CallId callId) throws TelephonyServiceException;
	void unmuteCall(CallId callId) throws TelephonyServiceException;
	void mergeCalls(CallId callId, CallId otherCallId) throws TelephonyServiceException;
	/**
	 * The CallIds returned are of the same type that mergeCalls takes for both of its arguments.
	 */
	List<CallId> getMergeableCalls(CallId callId) throws TelephonyServiceException;
	void transferCall(CallId callId, Address address) throws TelephonyServiceException;
	void addParticipants(CallId callId, List addresses) throws TelephonyServiceException;
	void removeParticipant(CallId callId, String participantId) throws TelephonyServiceException;
	void addModerator(CallId callId, String participantId) throws TelephonyServiceException;
	void muteParticipant(CallId callId, String participantId) throws TelephonyServiceException;
	void unmuteParticipant(CallId callId, String participantId) throws TelephonyServiceException;
	double getParticipantVolume(CallId callId, String participantId) throws TelephonyServiceException;
	void setParticipantVolume(CallId callId, String participantId, double volume) throws TelephonyServiceException;
	void setCallProperty(CallId callId, String name, String value) throws TelephonyServiceException;
	/**
	 * Untyped: the command names, the data and the result are left to each provider, and callId
	 * and participantId are passed along with them.
	 */
	Object executeCommand(String command, Object data, CallId callId, String participantId) throws TelephonyServiceException;
	void sendDtmfDigits(CallId callId, String digits) throws TelephonyServiceException;
	void sendDtmfEvent(CallId callId, int eventCode) throws TelephonyServiceException;

	/**
	 * The canvases are SWT widgets, and SWT lets a widget be touched only from its display's
	 * thread.
	 */
	void startVideo(CallId callId, Canvas localCanvas, Canvas remoteCanvas) throws TelephonyServiceException;
	void startLocalVideo(CallId callId, Canvas localCanvas) throws TelephonyServiceException;
	void stopVideo(CallId callId) throws TelephonyServiceException;
	void stopLocalVideo(CallId callId) throws TelephonyServiceException;
	List<String> getAllowedVideoLayouts(CallId callId, boolean fullScreen) throws TelephonyServiceException;
	void setVideoLayout(CallId callId, String layout) throws TelephonyServiceException;
	void showHideVideoCanvasCitrix(CallId callId, boolean show) throws TelephonyServiceException;

	AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException;
	/**
	 * Same lookup as the overload without arguments, but for one call.
	 */
	AudioVideoDeviceController getAudioVideoDeviceController(CallId callId) throws TelephonyServiceException;
	PhoneDeviceController getPhoneDeviceController() throws TelephonyServiceException;
	MediaPlayer getAudioPlayer(CallId callId) throws TelephonyServiceException;
	MediaPlayer getVideoPlayer(CallId callId) throws TelephonyServiceException;
}
