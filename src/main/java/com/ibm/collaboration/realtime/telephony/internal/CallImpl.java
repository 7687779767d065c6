/*
 * Mirrors one call run by a call service provider: every operation is forwarded to the provider
 * with the call's CallId, and the call's flags, timestamps and participants change only when the
 * manager passes provider events to handleEvent. handleEvent updates the call flags first, then
 * adds, updates or removes the CallParticipant the event names, fires "connected" and
 * "participantAdded" through the property-change support, and only then calls the CallListeners,
 * so they read the new state. CallParticipant is an inner class that uses the outer call's
 * provider and CallId, so its mute, volume and command methods act on the same call. An incoming
 * call can exist before it is answered; connected then swaps in the CallId and options the
 * provider returned.
 */
package com.ibm.collaboration.realtime.telephony.internal;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.ParticipantStatus;
import com.ibm.collaboration.realtime.telephony.TransferAttendedCall;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.PropertyChangeEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Canvas;

/**
 * A call run by a call service provider. Operations go to the provider under the call's
 * {@link CallId}; the provider's events for the call keep its state and participants.
 */
public class CallImpl implements CallInternal, TransferAttendedCall {
	private static final Logger LOGGER = Logger.getLogger(CallImpl.class.getName());

	/**
	 * Replaced by connected once an incoming call is answered, so every later provider call uses
	 * the id the provider returned for the answer.
	 */
	private CallId _callId;
	private final CallServiceProvider _provider;
	private CallOptions _options;
	/**
	 * Keyed by participant id in order of first arrival; putting an id that is already present
	 * keeps its place. Every access to the map synchronizes on the map itself.
	 */
	private final Map<String, CallParticipant> _participants = new LinkedHashMap<String, CallParticipant>();
	/**
	 * Copy-on-write, so handleEvent can loop over it while listeners are added or removed, even
	 * from inside processCallEvent.
	 */
	private final List<CallListener> _listeners = new CopyOnWriteArrayList<CallListener>();
	private final Properties _properties = new Properties();
	private EndpointDescriptor _endpoint;
	/**
	 * Creation time; _lastTimestamp starts equal to it and moves forward with each provider event.
	 */
	private final long _timestamp = System.currentTimeMillis();
	private long _lastTimestamp = _timestamp;
	/**
	 * Stays 0 until the first connecting event, so getStartTime gives the epoch for a call that
	 * never connected.
	 */
	private long _startTime;
	/**
	 * True for calls placed through startCall, false for incoming calls; it decides isActive and
	 * how the local participant is marked.
	 */
	private final boolean _outgoing;
	private boolean _connected;
	private boolean _ended;
	private boolean _paused;
	private boolean _locked;
	private boolean _muted;
	private boolean _ready;

	CallImpl(CallId callId, CallServiceProvider provider, CallOptions options, boolean outgoing) {
		_callId = callId;
		_provider = provider;
		_options = options;
		_outgoing = outgoing;
		// Only the internal options carry an endpoint; with other options it stays null until
		// setEndpoint.
		if (options instanceof CallOptionsInternal)
			_endpoint = ((CallOptionsInternal) options).getEndpointDescriptor();
	}

	/** An incoming call that was answered. */
	void connected(CallId callId, CallOptions options) {
		// Listeners, participants and flags gathered while the call was offered are kept; only the
		// id and options change.
		_callId = callId;
		_options = options;
	}

	CallId getCallId() {
		return _callId;
	}

	/** Keeps the call's state up to date with a provider event, then tells the call's listeners. */
	void handleEvent(CallEvent event) {
		String type = event.getEventType();
		// A "Capabilities" change replaces the stored value and notifies the capability manager's
		// listeners; PropertyChangeSupport skips the notice when old and new are equal and
		// non-null. The event still goes through the rest of this method.
		if (event instanceof PropertyChangeEvent && "Capabilities".equals(((PropertyChangeEvent) event).getPropertyName())) { //$NON-NLS-1$
			Object old = _capabilities;
			_capabilities = ((PropertyChangeEvent) event).getPropertyValue();
			_capabilityManager.firePropertyChange("Capabilities", old, _capabilities); //$NON-NLS-1$
		}
		// Taken on every event, including ones that change no flag.
		_lastTimestamp = System.currentTimeMillis();
		// Captured before any flag changes, so the "connected" notice at the end fires only on a
		// real transition.
		boolean wasConnected = _connected;
		if ("callStarted".equals(type) || "callReady".equals(type) || "participantConnected".equals(type)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The start time is taken only on the first connecting event: callStarted at 1000 then
			// participantConnected at 5000 leaves it at 1000. After callTerminated clears
			// _connected, a later connecting event would set it again.
			if (!_connected)
				_startTime = _lastTimestamp;
			_connected = true;
		}
		// The types are exclusive, so an event flips at most one of these flags; callTerminated
		// also clears _connected, which the check at the end reports.
		if ("callReady".equals(type)) //$NON-NLS-1$
			_ready = true;
		else if ("callTerminated".equals(type)) { //$NON-NLS-1$
			_ended = true;
			_connected = false;
		} else if ("callPaused".equals(type)) //$NON-NLS-1$
			_paused = true;
		else if ("callResumed".equals(type)) //$NON-NLS-1$
			_paused = false;
		else if ("callLocked".equals(type)) //$NON-NLS-1$
			_locked = true;
		else if ("callUnlocked".equals(type)) //$NON-NLS-1$
			_locked = false;
		else if ("callMuted".equals(type)) //$NON-NLS-1$
			_muted = true;
		else if ("callUnmuted".equals(type)) //$NON-NLS-1$
			_muted = false;
		// The participant is looked up under the lock, built or updated outside it, then put back
		// under the lock. "participantAdded" is fired for repeats too, and with null as the old
		// value it always fires.
		if (event instanceof ParticipantAddedEvent) {
			ParticipantAddedEvent pe = (ParticipantAddedEvent) event;
			CallParticipant p;
			synchronized (_participants) {
				p = _participants.get(pe.getParticipantId());
			}
			if (p == null)
				p = new CallParticipant(pe.getParticipantId(), pe.getDisplayName(), pe.getAddressUri());
			else { // a party told of again (e.g. as it joins a conference) keeps its state; what is told now fills in what was not known
				p._displayName = p._displayName != null ? p._displayName : pe.getDisplayName();
				p._addressUri = p._addressUri != null ? p._addressUri : pe.getAddressUri();
			}
			// Initiator and moderator only ever turn on here, and the event's properties are
			// merged over those already kept, so a repeat can add but never clear them.
			p._initiator |= pe.isInitiator();
			p._moderator |= pe.isModerator();
			p._properties.putAll(pe.getProperties());
			if (_outgoing && p._initiator && !p._properties.containsKey("isLocalUser")) //$NON-NLS-1$
				p._properties.setProperty("isLocalUser", "true"); // who started a call this client placed is its user //$NON-NLS-1$ //$NON-NLS-2$
			else if (pe.getCommunityId() != null && !p._properties.containsKey("isLocalUser")) { //$NON-NLS-1$
				Person me = PeopleUtil.getLocalPerson(pe.getCommunityId()); // on a call that came in or a conference this client started, the community's user is this client's
				// The contact id is matched to the participant id ignoring case; no local person
				// or no match leaves the property unset.
				if (me != null && me.getContactId().equalsIgnoreCase(pe.getParticipantId()))
					p._properties.setProperty("isLocalUser", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			synchronized (_participants) {
				_participants.put(pe.getParticipantId(), p);
			}
			_changes.firePropertyChange("participantAdded", null, p); //$NON-NLS-1$
		} else if (type != null && type.startsWith("participant") && event.getParticipantId() != null) { //$NON-NLS-1$
			CallParticipant p;
			synchronized (_participants) {
				p = "participantRemoved".equals(type) ? _participants.remove(event.getParticipantId()) //$NON-NLS-1$
						: _participants.get(event.getParticipantId());
			}
			if (p != null)
				p.handleEvent(type);
		}
		// Fired after the participant updates and before the CallListeners, e.g. false to true on
		// the first callStarted.
		if (wasConnected != _connected)
			_changes.firePropertyChange("connected", Boolean.valueOf(wasConnected), Boolean.valueOf(_connected)); //$NON-NLS-1$
		// An exception from one listener is logged and the next listener still runs.
		for (CallListener l : _listeners) {
			try {
				l.processCallEvent(event);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	/**
	 * Holds the last "Capabilities" value the provider sent; only handleEvent changes it, through
	 * this support.
	 */
	private final PropertyChangeSupport _capabilityManager = new PropertyChangeSupport(this);
	private Object _capabilities;

	/** Tells the call's watchers (call window, tray) of "participantAdded" and "connected". */
	private final PropertyChangeSupport _changes = new PropertyChangeSupport(this);

	/**
	 * Listeners here hear only "Capabilities" changes; call-level changes go through
	 * addPropertyChangeListener.
	 */
	public PropertyChangeSupport getCapabilityManager() { return _capabilityManager; }
	public void addPropertyChangeListener(PropertyChangeListener listener) { _changes.addPropertyChangeListener(listener); }
	public void removePropertyChangeListener(PropertyChangeListener listener) { _changes.removePropertyChangeListener(listener); }
	/**
	 * Reads through _callId, so after an answer it is the id the provider returned.
	 */
	public String getId() { return _callId.getId(); }
	public Object getProviderData() { return _callId.getProviderData(); }
	/** The description of the provider of the call, as the provider published it for the call's community. */
	public ServiceProvider getServiceProvider() { return CallManagerImpl.getInstance().getServiceProvider(_provider, getCommunityId()); }
	public CallServiceProvider getRealCallServiceProvider() { return _provider; }
	public CallOptions getCallOptions() { return _options; }
	public EndpointDescriptor getEndpoint() { return _endpoint; }
	public Properties getProperties() { return _properties; }
	/**
	 * A new Date each time; the epoch while the call has never connected.
	 */
	public java.util.Date getStartTime() { return new java.util.Date(_startTime); }
	public long getTimestamp() { return _timestamp; }
	public long getLastTimestamp() { return _lastTimestamp; }
	public boolean isConnected() { return _connected; }
	public boolean isEnded() { return _ended; }
	/** Held: the call, or the local user's connection (what a telephony server holds). */
	public boolean isPaused() {
		Participant me = getLocalParticipant();
		// With no local participant only the call-level flag counts.
		return _paused || me != null && me.isPaused();
	}
	public boolean isLocked() { return _locked; }
	public boolean isMuted() { return _muted; }
	public void setIsReady(boolean ready) { _ready = ready; }

	/** A call that is set up or talking and has not ended. */
	public boolean isActive() {
		// An outgoing call counts as active from creation until callTerminated, even before it
		// connects; an incoming call only once connected or marked ready by callReady or
		// setIsReady.
		return !_ended && (_connected || _outgoing || _ready);
	}

	public String getCommunityId() {
		// The CallId's community wins, else the options' "communityId" property; null when neither
		// is set or there are no options.
		return _callId.getCommunityId() != null ? _callId.getCommunityId()
				: _options == null ? null : _options.getProperties().getProperty("communityId"); //$NON-NLS-1$
	}

	public boolean isVideoCall() { return _options != null && _options.isVideoCall(); }
	public boolean isAudioCall() { return !isVideoCall(); }

	public boolean isTelephoneCall() {
		// Either the CallId or the internal options can mark the call as a telephone call.
		return _callId.isTelephoneCall() || (_options instanceof CallOptionsInternal && ((CallOptionsInternal) _options).isTelephoneCall());
	}

	/** More than two parties, or marked as conference by the provider. */
	public boolean isConferenceCall() {
		synchronized (_participants) {
			// Three participants make a conference even without the provider's flag; two count
			// only with it. Removed participants leave the map, so the count can drop back.
			return _callId.isConferenceCall() || _participants.size() > 2;
		}
	}

	public boolean isEncrypted() {
		// Only "true", in any letter case, counts; a missing property gives false.
		return Boolean.valueOf(_properties.getProperty("encrypted")).booleanValue(); //$NON-NLS-1$
	}

	public boolean isCapabilitySupported(String capability) {
		if (_ended) // the manager has let it go and the provider no longer knows it: nothing more can be done with it
			return false;
		try {
			// A provider failure reads as "not supported" instead of propagating.
			return _provider.isCapabilitySupported(capability, _callId);
		} catch (TelephonyServiceException e) {
			return false;
		}
	}

	public boolean canStartVideo() {
		// Connection is checked first, so the provider is not asked for a call that is not
		// connected.
		return isConnected() && isCapabilitySupported("video"); //$NON-NLS-1$
	}

	public void setEndpoint(EndpointDescriptor endpoint) throws TelephonyServiceException {
		// Stored here only; the provider is not told.
		_endpoint = endpoint;
	}

	public void setProperty(String key, String value) {
		// The local value is set before the provider is told and stays set when the provider
		// fails; the failure is only logged at FINE.
		_properties.setProperty(key, value);
		try {
			_provider.setCallProperty(_callId, key, value);
		} catch (TelephonyServiceException e) {
			LOGGER.log(Level.FINE, e.getMessage(), e);
		}
	}

	public List getParticipants() {
		synchronized (_participants) {
			// A copy made under the lock, in order of arrival, so callers can iterate it while
			// events change the map.
			return new ArrayList<Participant>(_participants.values());
		}
	}

	public Participant getParticipant(String participantId) {
		synchronized (_participants) {
			return _participants.get(participantId);
		}
	}

	public Participant getInitiator() {
		// The first initiator in arrival order; null if none was marked.
		for (Object p : getParticipants())
			if (((CallParticipant) p)._initiator)
				return (Participant) p;
		return null;
	}

	/** The participant that is the user of this client: the one the provider marked with "isLocalUser". */
	public Participant getLocalParticipant() {
		// Searches a fresh copy each time; null when no participant has isLocalUser set to "true".
		for (Object p : getParticipants())
			if (((CallParticipant) p).isLocalUser())
				return (Participant) p;
		return null;
	}

	public List getModerators() {
		List<Participant> list = new ArrayList<Participant>();
		for (Object p : getParticipants())
			if (((Participant) p).isModerator())
				list.add((Participant) p);
		return list;
	}

	/** Participants asked to join who have not connected yet. */
	public int getParticipantInvitedCount() {
		int n = 0;
		// Counts participants with neither flag: one just added counts, one that has connected or
		// been disconnected does not.
		for (Object p : getParticipants())
			if (!((CallParticipant) p)._connected && !((CallParticipant) p)._disconnected)
				n++;
		return n;
	}

	public List getMergeableCalls() {
		List<Call> calls = new ArrayList<Call>();
		if (_ended) // as above: nothing to merge with
			return calls;
		try {
			// A provider failure is logged and gives an empty list; ids the manager does not hold
			// are skipped.
			for (CallId id : _provider.getMergeableCalls(_callId)) {
				Call c = CallManagerImpl.getInstance().getCall(id.getId());
				if (c != null)
					calls.add(c);
			}
		} catch (TelephonyServiceException e) {
			LOGGER.log(Level.FINE, e.getMessage(), e);
		}
		return calls;
	}

	public void addListener(CallListener listener) {
		// A listener already present, by equals, is not added twice.
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public void removeListener(CallListener listener) {
		_listeners.remove(listener);
	}

	public AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException {
		return _provider.getAudioVideoDeviceController(_callId);
	}

	public com.ibm.collaboration.realtime.telephony.device.MediaPlayer getVideoPlayer() throws TelephonyServiceException {
		return _provider.getVideoPlayer(_callId);
	}

	public void addParticipant(Address address) throws TelephonyServiceException {
		List<Address> list = new ArrayList<Address>();
		// A single address goes to the provider as a one-element list.
		list.add(address);
		addParticipants(list);
	}

	public void addParticipants(List addresses) throws TelephonyServiceException { _provider.addParticipants(_callId, addresses); }
	public void addModerator(String participantId) throws TelephonyServiceException { _provider.addModerator(_callId, participantId); }
	public void removeParticipant(String participantId) throws TelephonyServiceException { _provider.removeParticipant(_callId, participantId); }

	public void connectIncomingCall(CallOptions options) throws TelephonyServiceException {
		_options = options; // the answer's options (the call's community) already for the events the provider sends while it connects
		// getId() still gives the offered id here; connected then installs the CallId the provider
		// returns. If the provider throws, the options stay set and the id is unchanged.
		connected(_provider.connectIncomingCall(getId(), options), options);
	}

	public void endCall() throws TelephonyServiceException { _provider.endCall(_callId); }
	public void leaveCall() throws TelephonyServiceException { _provider.leaveCall(_callId); }
	public void pauseCall() throws TelephonyServiceException { _provider.pauseCall(_callId); }
	public void resumeCall() throws TelephonyServiceException { _provider.resumeCall(_callId); }

	/** Attended transfer, where the provider offers it. */
	public void beginAttendedTransfer(boolean attended) throws TelephonyServiceException {
		// Only providers that implement the transfer provider interface can do this; others get
		// UnsupportedCapabilityException with "transferCall".
		if (!(_provider instanceof TransferAttendedCall.Provider))
			throw new UnsupportedCapabilityException("transferCall"); //$NON-NLS-1$
		((TransferAttendedCall.Provider) _provider).beginAttendedTransfer(attended, _callId);
	}

	public void finishTransfer(Address transferTo) throws TelephonyServiceException {
		if (!(_provider instanceof TransferAttendedCall.Provider))
			throw new UnsupportedCapabilityException("transferCall"); //$NON-NLS-1$
		((TransferAttendedCall.Provider) _provider).finishTransfer(transferTo, _callId);
	}
	public void lockCall() throws TelephonyServiceException { _provider.lockCall(_callId); }
	public void unlockCall() throws TelephonyServiceException { _provider.unlockCall(_callId); }
	public void muteCall() throws TelephonyServiceException { _provider.muteCall(_callId); }
	public void unmuteCall() throws TelephonyServiceException { _provider.unmuteCall(_callId); }
	/**
	 * The other call must be a CallImpl; its own CallId goes to this call's provider.
	 */
	public void mergeCalls(Call call) throws TelephonyServiceException { _provider.mergeCalls(_callId, ((CallImpl) call)._callId); }
	public void transferCall(Address address) throws TelephonyServiceException { _provider.transferCall(_callId, address); }
	public void sendDtmfDigits(String digits) throws TelephonyServiceException { _provider.sendDtmfDigits(_callId, digits); }
	public void sendDtmfEvent(int eventCode) throws TelephonyServiceException { _provider.sendDtmfEvent(_callId, eventCode); }
	/** The video layouts the provider allows (none when it cannot tell). */
	public List getAllowedVideoLayouts(boolean fullScreen) {
		try {
			// A failure is logged at FINE and gives an empty list.
			return _provider.getAllowedVideoLayouts(_callId, fullScreen);
		} catch (TelephonyServiceException e) {
			LOGGER.log(Level.FINE, e.getMessage(), e);
			return new ArrayList();
		}
	}
	public void setVideoLayout(String layout) {
		try {
			_provider.setVideoLayout(_callId, layout);
		} catch (TelephonyServiceException e) {
			LOGGER.log(Level.FINE, e.getMessage(), e);
		}
	}
	public void startVideo(Canvas localCanvas, Canvas remoteCanvas) throws TelephonyServiceException { _provider.startVideo(_callId, localCanvas, remoteCanvas); }
	public void startLocalVideo(Canvas localCanvas) throws TelephonyServiceException { _provider.startLocalVideo(_callId, localCanvas); }
	public void stopLocalVideo() throws TelephonyServiceException { _provider.stopLocalVideo(_callId); }
	public void stopVideo() throws TelephonyServiceException { _provider.stopVideo(_callId); }
	public void showHideVideoCanvasCitrix(boolean show) {
		try {
			_provider.showHideVideoCanvasCitrix(_callId, show);
		} catch (TelephonyServiceException e) {
			LOGGER.log(Level.FINE, e.getMessage(), e);
		}
	}

	/** A party of the call, as the provider's participant events describe it. */
	class CallParticipant implements ParticipantInternal {
		/**
		 * The key under which the call's participant map holds this party.
		 */
		private final String _id;
		/**
		 * Display name and address may be filled in later by a repeated added event;
		 * getDisplayName falls back to the id.
		 */
		private String _displayName;
		private String _addressUri;
		private final Properties _properties = new Properties();
		private final PropertyChangeSupport _changes = new PropertyChangeSupport(this);
		/**
		 * Set by the last participant event that is not a mute, silence, talking or moderator
		 * event; "added" until then.
		 */
		private String _status = "added"; //$NON-NLS-1$
		private boolean _initiator;
		private boolean _moderator;
		private boolean _connected;
		private boolean _disconnected;
		private boolean _declined;
		private boolean _paused;
		private boolean _muted;
		private boolean _mutedByModerator;
		private boolean _videoMuted;
		private boolean _silenced;
		private boolean _talking;
		private boolean _unmuteRequested;
		/**
		 * Starts at 1.0 and changes only after the provider accepts a new volume.
		 */
		private double _volume = 1.0;

		CallParticipant(String id, String displayName, String addressUri) {
			_id = id;
			_displayName = displayName;
			_addressUri = addressUri;
		}

		void handleEvent(String type) {
			String old = _status;
			// The pattern lists the events that only set flags; every other type, e.g.
			// "participantInviteDeclined", becomes the status "inviteDeclined" by dropping the
			// eleven-letter "participant" prefix and lower-casing the next letter.
			if (!type.matches("participant(Un)?([mM]uted(ByModerator)?|[sS]ilenced)|participant(BeginTalking|EndTalking|ModeratorAdded|ModeratorRemoved)")) //$NON-NLS-1$
				_status = Character.toLowerCase(type.charAt(11)) + type.substring(12); // "participantConnected": status "connected"; mute, talk and moderator events set their flags below
			if ("participantConnected".equals(type)) { _connected = true; _disconnected = false; _paused = false; } // connected again when retrieved //$NON-NLS-1$
			else if ("participantDisconnected".equals(type) || "participantRemoved".equals(type)) { _connected = false; _disconnected = true; } //$NON-NLS-1$ //$NON-NLS-2$
			else if ("participantInviteDeclined".equals(type)) _declined = true; //$NON-NLS-1$
			else if ("participantPaused".equals(type)) _paused = true; //$NON-NLS-1$
			else if ("participantMuted".equals(type)) _muted = true; //$NON-NLS-1$
			else if ("participantUnmuted".equals(type)) _muted = false; //$NON-NLS-1$
			else if ("participantMutedByModerator".equals(type)) _muted = _mutedByModerator = true; //$NON-NLS-1$
			else if ("participantUnmutedByModerator".equals(type)) _muted = _mutedByModerator = false; //$NON-NLS-1$
			else if ("participantSilenced".equals(type)) _silenced = true; //$NON-NLS-1$
			else if ("participantUnsilenced".equals(type)) _silenced = false; //$NON-NLS-1$
			else if ("participantBeginTalking".equals(type)) _talking = true; //$NON-NLS-1$
			else if ("participantEndTalking".equals(type)) _talking = false; //$NON-NLS-1$
			else if ("participantModeratorAdded".equals(type)) _moderator = true; //$NON-NLS-1$
			else if ("participantModeratorRemoved".equals(type)) _moderator = false; //$NON-NLS-1$
			// Fired for flag-only events too, but PropertyChangeSupport drops it when the status
			// string did not change, so listeners hear only real status changes.
			_changes.firePropertyChange("status", old, _status); //$NON-NLS-1$
		}

		public String getId() { return _id; }
		public String getCallId() { return CallImpl.this.getId(); }
		public String getAddressUri() { return _addressUri; }
		public void setAddressUri(String addressUri) { _addressUri = addressUri; }
		public String getDisplayName() { return _displayName != null ? _displayName : _id; }
		/** The last participant event's type, with the reason the provider gave in the "reason" property. */
		public ParticipantStatus getStatus() {
			// Both values are read now, so the returned object is a snapshot that later events do
			// not change.
			final String status = _status;
			final String reason = _properties.getProperty("reason"); //$NON-NLS-1$
			return new ParticipantStatus() {
				public String getStatus() { return status; }
				public String getReason() { return reason; }
			};
		}
		public ImageDescriptor getImage() { return null; }

		private Person _addressPerson;

		/**
		 * The person behind the participant: the contact of the call's community, else (a telephone
		 * number, an address of no community) a person for the participant's address.
		 */
		public synchronized Person getPerson() {
			// External numbers skip the community lookup. The community person is looked up on
			// every call and not kept, while the fallback built from the address, or the id when
			// there is no address, is made once and kept.
			Person p = TelephonyCoreUtil.isExternalNumberContactId(_id) ? null : PeopleUtil.getPerson(_id, getCommunityId(), true);
			if (p != null)
				return p;
			if (_addressPerson == null)
				_addressPerson = TelephonyCoreUtil.createPerson(_addressUri != null ? _addressUri : _id);
			return _addressPerson;
		}
		public Properties getProperties() { return _properties; }
		/**
		 * Replaces every property, isLocalUser included.
		 */
		public void setProperties(Properties properties) { _properties.clear(); _properties.putAll(properties); }
		public void setProperty(String key, String value) { _properties.setProperty(key, value); }
		public Object getProviderData() { return _callId.getProviderData(); }
		public ParticipantStatus getVideoStatus() {
			final String status = _videoMuted ? "muted" : "active"; //$NON-NLS-1$ //$NON-NLS-2$
			return new ParticipantStatus() {
				public String getStatus() { return status; }
				public String getReason() { return null; }
			};
		}
		public double getVolume() { return _volume; }
		public boolean isActive() { return _connected && !_paused; }
		public boolean isConnected() { return _connected; }
		public boolean isDisconnected() { return _disconnected; }
		public boolean isDeclined() { return _declined; }
		public boolean isInitiator() { return _initiator; }
		/**
		 * Only "true", in any letter case, marks the local user; a missing property gives false.
		 */
		public boolean isLocalUser() { return Boolean.valueOf(_properties.getProperty("isLocalUser")).booleanValue(); } //$NON-NLS-1$
		public boolean isModerator() { return _moderator; }
		public boolean isPaused() { return _paused; }
		public boolean isMuted() { return _muted; }
		public boolean isAudioMuted() { return _muted; }
		public boolean isVideoMuted() { return _videoMuted; }
		public boolean isMutedByModerator() { return _mutedByModerator; }
		public boolean isAudioMutedByModerator() { return _mutedByModerator; }
		public boolean isVideoMutedByModerator() { return false; }
		/**
		 * Locked only while this party was muted by a moderator and the whole call is locked;
		 * isLocked here is the outer call's.
		 */
		public boolean isMuteLocked() { return _mutedByModerator && isLocked(); }
		public boolean isSilenced() { return _silenced; }
		public boolean isTalking() { return _talking; }
		/**
		 * True after a "participantTransferred" event, whose status is "transferred".
		 */
		public boolean isTransfered() { return "transferred".equals(_status); } //$NON-NLS-1$
		public boolean isUnmuteRequested() { return _unmuteRequested; }
		public void setIsUnmuteRequested(boolean requested) { _unmuteRequested = requested; }
		/**
		 * Visible until a disconnect or remove event.
		 */
		public boolean isVisible() { return !_disconnected; }
		public boolean isCapabilitySupported(String capability) { return CallImpl.this.isCapabilitySupported(capability); }

		public void setVolume(double volume) throws TelephonyServiceException {
			// The provider is asked first; if it throws, _volume keeps its old value.
			_provider.setParticipantVolume(_callId, _id, volume);
			_volume = volume;
		}

		public void mute() throws TelephonyServiceException { _provider.muteParticipant(_callId, _id); }
		public void unmute() throws TelephonyServiceException { _provider.unmuteParticipant(_callId, _id); }
		public void muteAudio() throws TelephonyServiceException { mute(); }
		public void unmuteAudio() throws TelephonyServiceException { unmute(); }
		/**
		 * Lock, video mute and silence go to the provider as commands with a Boolean argument;
		 * none of them changes a local flag here.
		 */
		public void muteLocked() throws TelephonyServiceException { _provider.executeCommand("muteLocked", Boolean.TRUE, _callId, _id); } //$NON-NLS-1$
		public void muteUnLocked() throws TelephonyServiceException { _provider.executeCommand("muteLocked", Boolean.FALSE, _callId, _id); } //$NON-NLS-1$
		public void muteVideo() throws TelephonyServiceException { _provider.executeCommand("muteVideo", Boolean.TRUE, _callId, _id); } //$NON-NLS-1$
		public void unmuteVideo() throws TelephonyServiceException { _provider.executeCommand("muteVideo", Boolean.FALSE, _callId, _id); } //$NON-NLS-1$
		public void silence() throws TelephonyServiceException { silenceAudio(); }
		public void silenceAudio() throws TelephonyServiceException { _provider.executeCommand("silence", Boolean.TRUE, _callId, _id); } //$NON-NLS-1$
		public void unSilenceAudio() throws TelephonyServiceException { _provider.executeCommand("silence", Boolean.FALSE, _callId, _id); } //$NON-NLS-1$

		public void requestUnmute(boolean request) throws TelephonyServiceException {
			_provider.executeCommand("requestUnmute", Boolean.valueOf(request), _callId, _id); //$NON-NLS-1$
			// Set only after the command returns without an exception.
			_unmuteRequested = request;
		}

		public Object executeCommand(String command, Object args) throws TelephonyServiceException {
			return _provider.executeCommand(command, args, _callId, _id);
		}

		public void addPropertyChangeListener(PropertyChangeListener listener) { _changes.addPropertyChangeListener(listener); }
		public void removePropertyChangeListener(PropertyChangeListener listener) { _changes.removePropertyChangeListener(listener); }

		public void removeAllPropertyChangeListeners() {
			// Loops over the array PropertyChangeSupport returns, so removing inside the loop does
			// not disturb it.
			for (PropertyChangeListener l : _changes.getPropertyChangeListeners())
				_changes.removePropertyChangeListener(l);
		}
	}
}
