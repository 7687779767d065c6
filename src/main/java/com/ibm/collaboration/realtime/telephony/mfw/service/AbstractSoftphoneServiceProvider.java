package com.ibm.collaboration.realtime.telephony.mfw.service;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Canvas;

/**
 * The SIP soft phone as the call service providers of the first-party SIP phone and of the
 * unified-telephony server use it: registration of the phone's address, and the calls it holds
 * (by call id). A subclass does the SIP work ({@link #register}, {@link #unregister}). Media
 * operations need the audio/video engine; without one they fail with
 * {@link UnsupportedCapabilityException}.
 */
public abstract class AbstractSoftphoneServiceProvider {
	private static final Logger LOGGER = Logger.getLogger(AbstractSoftphoneServiceProvider.class.getName());
	private static final String NO_MEDIA = "The soft phone has no media engine"; //$NON-NLS-1$

	/**
	 * Copy-on-write, so dispatching iterates a snapshot while listeners are added or removed.
	 */
	private final List<CallListener> _listeners = new CopyOnWriteArrayList<CallListener>();
	/** options made by {@link #createCallOptions} -> the listener named with them */
	private final Map<CallOptions, CallListener> _optionListeners = Collections.synchronizedMap(new WeakHashMap<CallOptions, CallListener>());
	/** call id -> the listener of the options the call was started or answered with */
	protected final Map<String, CallListener> _callListeners = new ConcurrentHashMap<String, CallListener>();
	/** call id -> the call and the listener its options named */
	protected final Map<String, CallId> _calls = Collections.synchronizedMap(new HashMap<String, CallId>());
	/** the last settings registered, by sip.user.name */
	protected final Map<String, Properties> _registered = Collections.synchronizedMap(new HashMap<String, Properties>());

	/** Registers the phone with the settings; true when the registrar accepted it. */
	public abstract boolean register(Properties config) throws TelephonyServiceException;

	/** Removes the registration made with these settings. */
	public abstract boolean unregister(Properties config) throws TelephonyServiceException;

	/**
	 * A new sign-in token for a community: registrations of that community are made again with it;
	 * a refused registration is logged (the registrar's answer reaches the listeners).
	 */
	public void updateRegistration(Properties config, String loginToken) {
		// Keyed by sip.user.name; without an earlier registration for it, nothing happens. The
		// config given serves only as the key.
		Properties registered = _registered.get(config.getProperty("sip.user.name")); //$NON-NLS-1$
		if (registered == null)
			return;
		// The stored settings are changed in place, so later updates start from the new token.
		registered.setProperty("sip.auth.token", loginToken); //$NON-NLS-1$
		try {
			register(registered);
		} catch (TelephonyServiceException e) {
			java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.WARNING, e.getMessage(), e);
		}
	}

	public boolean isRegistered(String addressOfRecord) {
		// True only for keys in _registered, which are sip.user.name values.
		return _registered.containsKey(addressOfRecord);
	}

	/** Options for a call of this phone; the call's events go to the listener given. */
	public CallOptions createCallOptions(Properties properties, CallListener listener) {
		CallOptions options = CallFactory.getInstance().createCallOptions();
		// A copy: later changes to the caller's properties do not reach the options. Null gives
		// empty properties.
		Properties props = new Properties();
		if (properties != null)
			props.putAll(properties);
		options.setProperties(props);
		if (listener != null)
			_optionListeners.put(options, listener);
		return options;
	}

	/** The listener of the options goes with the call from now on. */
	protected void keepListener(String callId, CallOptions options) {
		// Removed so that a listener moves to one call only; options used again bring no listener.
		CallListener listener = options == null ? null : _optionListeners.remove(options);
		if (listener != null)
			_callListeners.put(callId, listener);
	}

	public void addListener(CallListener listener) {
		if (listener != null && !_listeners.contains(listener))
			_listeners.add(listener);
	}

	public void removeListener(CallListener listener) {
		_listeners.remove(listener);
	}

	/** An event of a call goes to the call's listener, else (and any other event) to the listeners added. */
	protected void dispatchEvent(CallEvent event) {
		CallListener callListener = event.getCallId() == null ? null : _callListeners.get(event.getCallId());
		// A call's own listener replaces the added listeners, which then do not get that event. A
		// failing listener is logged and the rest are still called.
		for (CallListener l : callListener != null ? Collections.singletonList(callListener) : _listeners) {
			try {
				l.processCallEvent(event);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	public CallId getCallId(String callId) throws TelephonyServiceException {
		return callId == null ? null : _calls.get(callId);
	}

	public boolean isValid(CallId callId) {
		return callId != null && _calls.containsKey(callId.getId());
	}

	public boolean isValid(String callId) {
		return callId != null && _calls.containsKey(callId);
	}

	/** The capabilities of the phone; a call has those of the phone. */
	public Set<String> getSupportedCapabilities(CallId callId) throws TelephonyServiceException {
		// A new set each time, so callers may change it.
		return new HashSet<String>(getCapabilities());
	}

	protected Set<String> getCapabilities() {
		// Immutable; subclasses override this to add capabilities.
		return Collections.singleton("sipUri"); //$NON-NLS-1$
	}

	public boolean isCapabilitySupported(String capability) {
		return getCapabilities().contains(capability);
	}

	public boolean isCapabilitySupported(String capability, CallId callId) throws TelephonyServiceException {
		return isCapabilitySupported(capability);
	}

	public CallId startCall(List addresses, CallOptions options) throws TelephonyServiceException {
		// Subclasses with a media engine override this and the other media operations.
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public CallId connectIncomingCall(String callId, CallOptions options) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public void rejectIncomingCall(String callId) throws TelephonyServiceException {
		// An unknown id is ignored.
		_calls.remove(callId);
	}

	public void endCall(CallId callId) throws TelephonyServiceException {
		if (callId != null)
			_calls.remove(callId.getId());
	}

	/** Holds every call of the phone but the one named; a call that cannot be held is logged. */
	public void pauseOtherSoftphoneCalls(String callId) {
		CallId[] calls;
		// Copied under the map's lock, as a synchronized map requires for iteration. pauseCall
		// then runs outside the lock, so changes it makes to _calls cannot break the loop.
		synchronized (_calls) {
			calls = _calls.values().toArray(new CallId[0]);
		}
		for (CallId c : calls) {
			try {
				if (!c.getId().equals(callId))
					pauseCall(c);
			} catch (TelephonyServiceException e) {
				java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.WARNING, e.getMessage(), e);
			}
		}
	}

	public void pauseCall(CallId callId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public void resumeCall(CallId callId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public void addParticipants(CallId callId, List addresses) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public void transferCall(CallId callId, Address address) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public void finishTransfer(Address address, int primaryCallId, int secondaryCallId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public void sendDtmfDigits(CallId callId, String digits) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public void sendDtmfEvent(CallId callId, int eventCode) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public void muteParticipant(CallId callId, String participantId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public void unmuteParticipant(CallId callId, String participantId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public void muteParticipantAudio(CallId callId, String participantId) throws TelephonyServiceException {
		// Audio mute is plain mute unless a subclass overrides it.
		muteParticipant(callId, participantId);
	}

	public void unmuteParticipantAudio(CallId callId, String participantId) throws TelephonyServiceException {
		unmuteParticipant(callId, participantId);
	}

	public void muteParticipantVideo(CallId callId, String participantId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public void unmuteParticipantVideo(CallId callId, String participantId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public double getParticipantVolume(CallId callId, String participantId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public void setParticipantVolume(CallId callId, String participantId, double volume) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public void startVideo(CallId callId, Canvas localCanvas, Canvas remoteCanvas) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public void startLocalVideo(CallId callId, Canvas canvas) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	public void startRemoteVideo(CallId callId, Canvas canvas) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_MEDIA);
	}

	/**
	 * Stopping video without an engine does nothing, unlike starting it.
	 */
	public void stopVideo(CallId callId) throws TelephonyServiceException {
	}

	public void stopLocalVideo(CallId callId) throws TelephonyServiceException {
	}

	public void stopRemoteVideo(CallId callId) throws TelephonyServiceException {
	}

	/** Without a media engine there are no devices. */
	public PhoneDeviceController getPhoneDeviceController() throws TelephonyServiceException {
		// These give null rather than an exception, so callers must check for null.
		return null;
	}

	public AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException {
		return null;
	}

	public AudioVideoDeviceController getAudioVideoDeviceController(CallId callId) throws TelephonyServiceException {
		return null;
	}

	public VoiceChatDeviceController getVoiceChatDeviceController() throws TelephonyServiceException {
		return null;
	}

	public VideoChatDeviceController getVideoChatDeviceController() throws TelephonyServiceException {
		return null;
	}

	public MediaPlayer getAudioPlayer(CallId callId) throws TelephonyServiceException {
		return null;
	}

	public MediaPlayer getVideoPlayer(CallId callId) throws TelephonyServiceException {
		return null;
	}

	public List getVideoRecordingFileTypes() throws TelephonyServiceException {
		// An empty list that cannot be changed.
		return Collections.EMPTY_LIST;
	}
}
