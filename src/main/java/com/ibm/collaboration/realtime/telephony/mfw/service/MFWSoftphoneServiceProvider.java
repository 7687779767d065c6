package com.ibm.collaboration.realtime.telephony.mfw.service;

import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.media.MediaEvent;
import com.ibm.collaboration.realtime.telephony.softphone.Activator;
import com.ibm.collaboration.realtime.telephony.softphone.SoftphoneEvent;
import com.ibm.collaboration.realtime.telephony.softphone.SoftphoneListener;
import com.ibm.collaboration.realtime.telephony.softphone.service.SoftphoneServiceProvider;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;

import com.ibm.collaboration.realtime.util.PulseAudioFilePlayer;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * The soft phone of this client: registrations and calls go through its {@link MFWServiceAdapter}.
 * The soft-phone call service providers of the plug-in hear of each registration and of each
 * call offered to the phone, which one of them takes and answers. Calls are known by their SIP
 * Call-ID.
 */
public class MFWSoftphoneServiceProvider extends AbstractSoftphoneServiceProvider {
	/**
	 * Marks in a call's provider data that CALL_CONNECTED was seen; only the key's presence is
	 * checked.
	 */
	private static final String CONNECTED = "call.connected"; //$NON-NLS-1$
	private static final String MUTED = "microphone.muted"; //$NON-NLS-1$
	/** DTMF event codes (RFC 4733) to their digits: 10 is '*', 11 is '#' */
	private static final String DTMF_EVENTS = "0123456789*#ABCD"; //$NON-NLS-1$

	private final MFWServiceAdapter serviceAdapter = new MFWServiceAdapter();
	private final SoftphoneDeviceController deviceController = new SoftphoneDeviceController();
	/** user part of a registered address -> the soft-phone call service provider whose registration it is */
	private final Map<String, SoftphoneServiceProvider> _owners = new ConcurrentHashMap<String, SoftphoneServiceProvider>();

	public MFWSoftphoneServiceProvider() {
		// Set up here so that phone events reach handlePhoneEvent from the first registration on.
		// Media and status events are dropped, and property queries answer null.
		serviceAdapter.addSoftphoneListener(new SoftphoneListener() {
			public void phoneEventReceived(SoftphoneEvent event) {
				handlePhoneEvent(event);
			}

			public void mediaEventReceived(MediaEvent event) {
			}

			public void phoneStatusReceived(String status) {
			}

			public Properties getProperties(String callId) {
				return null;
			}

			public Object getProperty(String callId, String property) {
				return null;
			}
		});
	}

	public boolean register(Properties config) throws TelephonyServiceException {
		try {
			boolean ok = serviceAdapter.register(config);
			if (ok) {
				// _registered is keyed by the full sip.user.name, while _owners is keyed by its
				// user part.
				_registered.put(config.getProperty("sip.user.name"), config); //$NON-NLS-1$
				handOnRegistration(config, true);
			} else { // refused, or not answered (408): the providers hear that the registration failed
				// A copy, so the caller's settings don't keep the RegistrationFailure flag.
				Properties failed = new Properties();
				failed.putAll(config);
				failed.setProperty("RegistrationFailure", "true"); //$NON-NLS-1$ //$NON-NLS-2$
				handOnRegistration(failed, false);
			}
			return ok;
		} catch (IOException e) {
			throw new TelephonyServiceException(e.toString());
		}
	}

	public boolean unregister(Properties config) throws TelephonyServiceException {
		try {
			// Forgotten before the request goes out, so the settings are dropped even when
			// unregistering fails or throws.
			_registered.remove(config.getProperty("sip.user.name")); //$NON-NLS-1$
			boolean ok = serviceAdapter.unregister(config);
			if (ok)
				handOnRegistration(config, false);
			return ok;
		} catch (IOException e) {
			throw new TelephonyServiceException(e.toString());
		}
	}

	/** Each soft-phone call service provider hears that the settings are registered (or no longer); the one they belong to says so. */
	private void handOnRegistration(Properties config, boolean registered) {
		String communityId = config.getProperty("community.id"); //$NON-NLS-1$
		// The settings must carry sip.user.name, because userOf needs a non-null address.
		String user = userOf(config.getProperty("sip.user.name")); //$NON-NLS-1$
		// Every provider hears, even after one has claimed the settings, so the last one to claim
		// them becomes the owner. A provider that throws is logged so that the rest still hear.
		for (SoftphoneServiceProvider provider : Activator.getSoftphoneServiceProviders()) {
			try {
				if (!registered)
					provider.handleUnregistered(communityId, config);
				else if (provider.handleRegistered(communityId, config))
					_owners.put(user, provider);
			} catch (RuntimeException e) {
				LoggingUtil.LOGGER.log(Level.WARNING, e.toString(), e);
			}
		}
		// The owner is dropped only after every provider has heard of the unregistration.
		if (!registered)
			_owners.remove(user);
	}

	/** "sip:alice@host" gives "alice". */
	private static String userOf(String address) {
		// "sip:alice@host:5060" gives "alice"; with no ':' indexOf gives -1, so "alice@host" also
		// gives "alice".
		String user = address.substring(address.indexOf(':') + 1);
		return user.indexOf('@') < 0 ? user : user.substring(0, user.indexOf('@'));
	}

	/**
	 * A call offered is kept and handed to the soft-phone call service providers until one takes
	 * it, first to the one whose registration it came to. The end of a call reaches the client
	 * through its provider (the server ends its own call), so only the call is forgotten here.
	 */
	void handlePhoneEvent(SoftphoneEvent event) {
		String sipCallId = event.getCallId();
		if (event.getType() == SoftphoneEvent.CALL_ALERTING) {
			// Kept before any provider hears, so a connectIncomingCall made from within
			// handleAlerting finds the call. Its provider data holds CONNECTED and MUTED later on.
			_calls.put(sipCallId, new CallId(sipCallId, new Properties()));
			List<SoftphoneServiceProvider> providers = Activator.getSoftphoneServiceProviders();
			SoftphoneServiceProvider owner = _owners.get(userOf(event.getLocalParty()));
			// The owner goes first only if it is still listed; an owner that is gone is not added
			// back. The first provider that takes the call stops the loop, and if none takes it,
			// the call stays kept.
			if (owner != null && providers.remove(owner))
				providers.add(0, owner);
			for (SoftphoneServiceProvider provider : providers) {
				try {
					if (provider.handleAlerting(sipCallId, event.getData()))
						break;
				} catch (RuntimeException e) {
					LoggingUtil.LOGGER.log(Level.WARNING, e.toString(), e);
				}
			}
		} else if (event.getType() == SoftphoneEvent.CALL_CONNECTED && _calls.containsKey(sipCallId)) {
			((Properties) _calls.get(sipCallId).getProviderData()).setProperty(CONNECTED, "true"); //$NON-NLS-1$
			// the call's capabilities changed (DTMF)
			CallEvent changed = CallEventFactory.getInstance().createCallPropertiesEvent();
			// Only calls still kept are marked. The event makes listeners ask for the capabilities
			// again, which now include DTMF.
			changed.setCallId(sipCallId);
			dispatchEvent(changed);
		} else if (event.getType() == SoftphoneEvent.CALL_DISCONNECTED) {
			// Only forgotten here; no event is dispatched for the end.
			_calls.remove(sipCallId);
			_callListeners.remove(sipCallId);
		}
	}

	private CallId call(CallId callId) throws TelephonyServiceException {
		// Looked up by id alone; the kept CallId is returned, not the one passed in.
		CallId call = callId == null ? null : _calls.get(callId.getId());
		if (call == null)
			throw new TelephonyServiceException("No such soft phone call: " + (callId == null ? null : callId.getId())); //$NON-NLS-1$
		return call;
	}

	private boolean isConnected(CallId callId) {
		CallId call = callId == null ? null : _calls.get(callId.getId());
		return call != null && ((Properties) call.getProviderData()).containsKey(CONNECTED);
	}

	/** Answers the call offered (by its SIP Call-ID); the options' listener hears of the call from now on. */
	public CallId connectIncomingCall(String callId, CallOptions options) throws TelephonyServiceException {
		// Throws for an unknown call before a listener is kept or an answer sent.
		CallId call = call(new CallId(callId, null));
		// Kept before the answer goes out; if answering throws, the listener stays kept.
		keepListener(callId, options);
		try {
			serviceAdapter.answer(callId);
		} catch (IOException e) {
			throw new TelephonyServiceException(e.toString());
		}
		return call;
	}

	public void rejectIncomingCall(String callId) throws TelephonyServiceException {
		// An unanswered call is rejected by ending it; an unknown id is passed over silently.
		endCall(new CallId(callId, null));
	}

	/** Ends the call (BYE, or a decline when not answered); a call already ended is left. */
	public void endCall(CallId callId) throws TelephonyServiceException {
		// Null or unknown calls return without a request, so ending twice does nothing.
		if (callId == null || !_calls.containsKey(callId.getId()))
			return;
		try {
			serviceAdapter.hangUp(callId.getId());
		} catch (IOException e) {
			throw new TelephonyServiceException(e.toString());
		} finally {
			// The call is forgotten even when the hang-up throws.
			_calls.remove(callId.getId());
			_callListeners.remove(callId.getId());
		}
	}

	/** Sends the DTMF digits of the string, one INFO each; what is no DTMF digit (a pause ',') is passed over. */
	public void sendDtmfDigits(CallId callId, String digits) throws TelephonyServiceException {
		// Throws for an unknown call before any digit is sent.
		call(callId);
		try {
			// "1,a#" sends '1', 'A', '#'. An IOException stops the loop, and digits already sent
			// stay sent.
			for (int i = 0; i < digits.length(); i++)
				if (DTMF_EVENTS.indexOf(Character.toUpperCase(digits.charAt(i))) >= 0)
					serviceAdapter.sendDtmf(callId.getId(), Character.toUpperCase(digits.charAt(i)));
		} catch (IOException e) {
			throw new TelephonyServiceException(e.toString());
		}
	}

	public void sendDtmfEvent(CallId callId, int eventCode) throws TelephonyServiceException {
		// Codes run from 0 to 15: 10 sends '*', 15 sends 'D'.
		if (eventCode < 0 || eventCode >= DTMF_EVENTS.length())
			throw new TelephonyServiceException("No DTMF event " + eventCode); //$NON-NLS-1$
		sendDtmfDigits(callId, String.valueOf(DTMF_EVENTS.charAt(eventCode)));
	}

	/**
	 * Mutes the call's microphone. There is no voice engine in this build: the muted state of the
	 * call stands in for the native engine's microphone; the call's listener hears of it.
	 */
	public void muteParticipant(CallId callId, String participantId) throws TelephonyServiceException {
		setMuted(callId, participantId, true);
	}

	public void unmuteParticipant(CallId callId, String participantId) throws TelephonyServiceException {
		setMuted(callId, participantId, false);
	}

	private void setMuted(CallId callId, String participantId, boolean muted) throws TelephonyServiceException {
		// The muted state is kept only in the call's provider data. An unknown call throws before
		// anything changes.
		Properties call = (Properties) call(callId).getProviderData();
		if (muted)
			call.setProperty(MUTED, "true"); //$NON-NLS-1$
		else
			call.remove(MUTED);
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setEventType(muted ? "participantMuted" : "participantUnmuted"); //$NON-NLS-1$ //$NON-NLS-2$
		event.setCallId(callId.getId());
		event.setParticipantId(participantId);
		dispatchEvent(event);
	}

	/** A connected call also sends DTMF digits. */
	public Set<String> getSupportedCapabilities(CallId callId) throws TelephonyServiceException {
		Set<String> capabilities = super.getSupportedCapabilities(callId);
		// DTMF is offered only once CALL_CONNECTED was seen for a call still kept.
		if (isConnected(callId)) {
			capabilities.add("dtmfDigits"); //$NON-NLS-1$
			capabilities.add("dtmfEvent"); //$NON-NLS-1$
		}
		return capabilities;
	}

	public boolean isCapabilitySupported(String capability, CallId callId) throws TelephonyServiceException {
		// Goes through getSupportedCapabilities, so DTMF counts only for connected calls.
		return getSupportedCapabilities(callId).contains(capability);
	}

	/** The phone's audio devices are controlled ("avDeviceControl") through {@link #getAudioVideoDeviceController()}. */
	public boolean isCapabilitySupported(String capability) {
		return "avDeviceControl".equals(capability) || super.isCapabilitySupported(capability); //$NON-NLS-1$
	}

	public AudioVideoDeviceController getAudioVideoDeviceController() {
		return deviceController;
	}

	/** Plays a sound file once on the phone's speaker (the chosen one), through PulseAudio; in or outside a call. */
	public MediaPlayer getAudioPlayer(CallId callId) {
		return new MediaPlayer() {
			public void play(String filePath) {
				// The first sink is the chosen speaker, since devices() lists it first; with no
				// sinks, null is passed as the device.
				List<String> speakers = deviceController.getAvailableSpeakerDevices();
				new PulseAudioFilePlayer(new File(filePath), speakers.isEmpty() ? null : speakers.get(0)).startPlaying();
			}
		};
	}
}
