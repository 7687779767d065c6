/*
 * Base class for call service providers: it supplies their shared plumbing and default answers.
 * Constructing a subclass registers the object with CallManagerImpl, and init later asks
 * CallManagerImpl to initialize it. Call events reach listeners through the ListenerManager. That
 * happens directly on the caller's thread, or through dispatch, one task at a time on a daemon
 * thread owned by each provider. Most call operations default to throwing
 * UnsupportedCapabilityException and a few return empty results, so a subclass overrides only what
 * it offers.
 */
package com.ibm.collaboration.realtime.telephony.internal.service;

import com.ibm.collaboration.realtime.servicehub.Initializable;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.PropertyChangeEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerImpl;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Canvas;

/**
 * Base of the call service providers: keeps the call listeners and hands each event to them
 * through {@link #_listenerManager}. Operations a provider does not offer fail with
 * {@link UnsupportedCapabilityException}.
 */
public abstract class AbstractCallServiceProvider implements CallServiceProvider, Initializable {
	/**
	 * Records listener failures during dispatch without stopping delivery to the remaining
	 * listeners.
	 */
	private static final Logger LOGGER = Logger.getLogger(AbstractCallServiceProvider.class.getName());

	/** Hands events to the listeners added to this provider, in the order they were added. */
	protected static class ListenerManager {
		/**
		 * Copy-on-write, so a listener may add or remove listeners while an event is being
		 * delivered; the running loop still sees the old list.
		 */
		private final List<CallListener> _listeners = new CopyOnWriteArrayList<CallListener>();

		public void addListener(CallListener listener) {
			// Null is ignored, and a listener already present by equals is not added twice, so it
			// never gets one event twice.
			if (listener != null && !_listeners.contains(listener))
				_listeners.add(listener);
		}

		public void removeListener(CallListener listener) {
			_listeners.remove(listener);
		}

		/**
		 * Delivers on the calling thread. An Exception from one listener is logged and the others
		 * still get the event; an Error is not caught and ends delivery.
		 */
		public void dispatchEvent(CallEvent event) {
			for (CallListener listener : _listeners) {
				try {
					listener.processCallEvent(event);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Shared with subclasses; every event any subclass sends passes through it.
	 */
	protected final ListenerManager _listenerManager = new ListenerManager();

	/** Runs the work handed to {@link #dispatch}, one piece after another, off the caller's thread. */
	private final java.util.concurrent.ExecutorService _dispatcher = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
		// getClass() gives the concrete subclass, so each provider's thread carries its own class
		// name.
		Thread t = new Thread(r, getClass().getSimpleName() + " dispatcher"); //$NON-NLS-1$
		// Daemon, so this idle thread does not keep the process alive at exit.
		t.setDaemon(true);
		return t;
	});

	/** Each provider made (by the service hub, from its plugin.xml) reports to the call manager. */
	protected AbstractCallServiceProvider() {
		// This runs before any subclass field initializer or constructor body, so subclass fields
		// still hold their defaults while addProvider runs.
		CallManagerImpl.getInstance().addProvider(this);
	}

	/** The service hub has loaded the provider: the call manager starts it. */
	public void init() {
		// Registration in the constructor comes first; initialization by the call manager comes
		// here, after the object is fully built.
		CallManagerImpl.getInstance().initialize(this);
	}

	/** Hands event delivery (or other work) to the provider's dispatch thread, in order. */
	protected void dispatch(Runnable runnable) {
		// A single-thread executor runs tasks in submission order, so events handed over here keep
		// their order. A task that throws does not stop later ones, because the executor starts a
		// fresh thread.
		_dispatcher.execute(runnable);
	}

	/** A provider that keeps no devices of its own finds none of them gone. */
	public List<com.ibm.collaboration.realtime.telephony.EndpointDescriptor> getObsoleteEndpoints(List<com.ibm.collaboration.realtime.telephony.EndpointDescriptor> endpoints) throws TelephonyServiceException {
		// A new empty list each time; the given endpoints are not examined.
		return new java.util.ArrayList();
	}

	public void saveEndpoints(List endpoints) throws TelephonyServiceException {
		// Like the other throwing defaults below, this fails until a subclass overrides it.
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void setPreferredEndpoint(com.ibm.collaboration.realtime.telephony.EndpointDescriptor endpoint,
			com.ibm.collaboration.realtime.telephony.EndpointDescriptor otherEndpoint, boolean changedManually) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/** Answers an incoming call known by the provider's own id; providers that answer this way say so. */
	public CallId acceptIncomingCall(String extCallId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/** The call id of a call the client knows by its own id; providers that keep such ids say so. */
	public CallId getCallId(String clientCallId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/** The capabilities of a call; a provider whose calls differ from it says which. */
	public Set<String> getSupportedCapabilities(CallId callId) throws TelephonyServiceException {
		// An empty set by default, so broadcastSupportedCapabilities then announces no
		// capabilities.
		return new HashSet<String>();
	}

	/** Tells the listeners the capabilities the call has now, as its "Capabilities" property. */
	public void broadcastSupportedCapabilities(CallId callId) throws TelephonyServiceException {
		// Built and sent on the caller's thread, not through dispatch. A null callId fails at
		// getId before any listener is told.
		PropertyChangeEvent event = CallEventFactory.getInstance().createPropertyChangeEvent();
		event.setCallId(callId.getId());
		event.setPropertyName("Capabilities"); //$NON-NLS-1$
		// Computed fresh for each broadcast; an exception from an override propagates before the
		// event is sent.
		event.setPropertyValue(getSupportedCapabilities(callId));
		_listenerManager.dispatchEvent(event);
	}

	public void addListener(CallListener listener) throws TelephonyServiceException {
		_listenerManager.addListener(listener);
	}

	public void removeListener(CallListener listener) throws TelephonyServiceException {
		_listenerManager.removeListener(listener);
	}

	public boolean isCapabilitySupported(String capability, CallId callId) throws TelephonyServiceException {
		// The call id is ignored, so every call of a provider answers like the provider as a whole
		// unless a subclass overrides this.
		return isCapabilitySupported(capability);
	}

	public int getMaximumVideoUsers() throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void redirectIncomingCall(String callId, Address address) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/**
	 * Locking and unlocking are separate defaults; a subclass offering one overrides it
	 * independently of the other.
	 */
	public void lockCall(CallId callId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void unlockCall(CallId callId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/**
	 * Muting and unmuting each throw by default; overriding only one leaves the other failing.
	 */
	public void muteCall(CallId callId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void unmuteCall(CallId callId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void mergeCalls(CallId callId, CallId otherCallId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/**
	 * Throws rather than returning an empty list, so callers must handle the exception even when
	 * nothing could be merged.
	 */
	public List<CallId> getMergeableCalls(CallId callId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void removeParticipant(CallId callId, String participantId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/**
	 * The volume getter and setter fail independently until each is overridden.
	 */
	public double getParticipantVolume(CallId callId, String participantId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void setParticipantVolume(CallId callId, String participantId, double volume) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void setCallProperty(CallId callId, String name, String value) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/**
	 * The generic command entry point also fails by default, whatever the command, data, call or
	 * participant.
	 */
	public Object executeCommand(String command, Object data, CallId callId, String participantId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/**
	 * Both DTMF forms, as a digit string or as a single event code, default to unsupported.
	 */
	public void sendDtmfDigits(CallId callId, String digits) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void sendDtmfEvent(CallId callId, int eventCode) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/**
	 * Each of the video start and stop operations throws by default; overriding start alone leaves
	 * stopVideo failing.
	 */
	public void startVideo(CallId callId, Canvas localCanvas, Canvas remoteCanvas) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void startLocalVideo(CallId callId, Canvas localCanvas) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void stopVideo(CallId callId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void stopLocalVideo(CallId callId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public List<String> getAllowedVideoLayouts(CallId callId, boolean fullScreen) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void setVideoLayout(CallId callId, String layout) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void showHideVideoCanvasCitrix(CallId callId, boolean show) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/**
	 * Both device controller lookups, provider-wide and per call, throw by default.
	 */
	public AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public AudioVideoDeviceController getAudioVideoDeviceController(CallId callId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public PhoneDeviceController getPhoneDeviceController() throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/**
	 * The audio and video players are separate defaults, so a provider may offer one without the
	 * other.
	 */
	public MediaPlayer getAudioPlayer(CallId callId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public MediaPlayer getVideoPlayer(CallId callId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}
}
