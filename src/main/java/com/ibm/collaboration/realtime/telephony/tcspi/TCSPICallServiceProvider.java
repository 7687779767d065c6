/*
 * Keeps a map from each joined conference's place id to the ids of its participants, and
 * dispatches CallEvents through the inherited listener manager when a conference is joined, left
 * or rejected, or when participants change. Joining goes through connectIncomingCall. Leaving goes
 * through leaveCall, which endCall and destroy also use. Reads and writes of the map and of the
 * participant sets happen while holding this object's monitor. Most callers dispatch their events
 * after releasing it. Operations this provider does not offer throw
 * UnsupportedCapabilityException.
 */
package com.ibm.collaboration.realtime.telephony.tcspi;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.service.AbstractCallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The conference provider of the telephony conferencing interface: joins the conference calls
 * that a unified-telephony server hosts on the community (the call's place id names the
 * conference), keeps their participants and tells the call's listeners. The media of the
 * conference are the conferencing server's; this provider carries none.
 */
public class TCSPICallServiceProvider extends AbstractCallServiceProvider {
	/** Joined conferences by place id: the participant ids in each. */
	private final Map<String, Set<String>> _calls = new LinkedHashMap<String, Set<String>>();

	/**
	 * There is nothing to set up; the map of conferences starts empty.
	 */
	public void initialize() throws TelephonyServiceException {
	}

	/**
	 * Iterates over a copy of the keys because leaveCall removes entries from _calls, which would
	 * break iteration over the live key set. leaveCall re-enters the same monitor, so here its
	 * callTerminated events are dispatched while the lock is held.
	 */
	public synchronized void destroy() throws TelephonyServiceException {
		for (String id : new ArrayList<String>(_calls.keySet()))
			leaveCall(new CallId(id, null));
	}

	public String getServiceVersion() throws TelephonyServiceException {
		return "1.0"; //$NON-NLS-1$
	}

	public boolean isServiceAvailable() {
		return true;
	}

	/**
	 * There is no user limit, so this reports Integer.MAX_VALUE.
	 */
	public int getMaximumUsers() throws TelephonyServiceException {
		return Integer.MAX_VALUE;
	}

	/**
	 * Only these three capability names return true; startCall, pause, resume, transfer, moderator
	 * and mute operations all throw.
	 */
	public boolean isCapabilitySupported(String capability) {
		return "audio".equals(capability) || "addParticipant".equals(capability) || "leaveCall".equals(capability); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Returns a new, empty list on every call.
	 */
	public List getEndpoints() throws TelephonyServiceException {
		return new ArrayList();
	}

	/** Whether the conference is one this provider joined and has not left. */
	public synchronized boolean isCallIdValid(CallId callId) {
		return callId != null && _calls.containsKey(callId.getId());
	}

	public CallId startCall(List addresses, CallOptions options) throws TelephonyServiceException {
		// Conferences can only be joined through connectIncomingCall, never started here.
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/** Joins the hosted conference named by the call id (or the options' "placeId"). */
	public CallId connectIncomingCall(String callId, CallOptions options) throws TelephonyServiceException {
		// The options' "placeId" wins over the call id. For example, callId "c1" with placeId "p9"
		// joins "p9". When options are given, their properties must not be null.
		String placeId = options != null && options.getProperties().getProperty("placeId") != null //$NON-NLS-1$
				? options.getProperties().getProperty("placeId") : callId; //$NON-NLS-1$
		// With neither a place id nor a call id, the call fails with InvalidParameterException
		// before anything changes.
		if (placeId == null)
			throw new InvalidParameterException(callId);
		synchronized (this) {
			// Joining a conference already joined keeps its existing participant set, but
			// callStarted is still fired again below.
			if (!_calls.containsKey(placeId))
				_calls.put(placeId, new LinkedHashSet<String>());
		}
		fire("callStarted", placeId, null); //$NON-NLS-1$
		// The returned CallId carries the options' "communityId", or null when there are no
		// options.
		return new CallId(placeId, options != null ? options.getProperties().getProperty("communityId") : null); //$NON-NLS-1$
	}

	public void rejectIncomingCall(String callId) throws TelephonyServiceException {
		synchronized (this) {
			// callTerminated is fired whether or not this id was joined, unlike leaveCall.
			_calls.remove(callId);
		}
		fire("callTerminated", callId, null); //$NON-NLS-1$
	}

	public void endCall(CallId callId) throws TelephonyServiceException {
		leaveCall(callId);
	}

	public void leaveCall(CallId callId) throws TelephonyServiceException {
		synchronized (this) {
			// A null or unknown call id returns without any event, so leaving the same conference
			// twice fires callTerminated only once.
			if (callId == null || _calls.remove(callId.getId()) == null)
				return;
		}
		fire("callTerminated", callId.getId(), null); //$NON-NLS-1$
	}

	public void addParticipants(CallId callId, List addresses) throws TelephonyServiceException {
		// Fails with InvalidParameterException for a conference not joined, before any participant
		// is added.
		Set<String> in = participants(callId);
		for (Object o : addresses) {
			Address a = (Address) o;
			// The participant id falls back to the address URI when the address has no participant
			// id.
			String id = a.getParticipantId() != null ? a.getParticipantId() : a.getAddressUri();
			synchronized (this) {
				// An id already in the set is skipped, so each participant is announced once per
				// conference even if listed twice.
				if (!in.add(id))
					continue;
			}
			// The event is built and dispatched outside the lock, after the id is already recorded
			// in the set.
			ParticipantAddedEvent e = CallEventFactory.getInstance().createParticipantAddedEvent();
			e.setEventType("participantAdded"); //$NON-NLS-1$
			e.setCallId(callId.getId());
			e.setParticipantId(id);
			e.setAddressUri(a.getAddressUri());
			e.setDisplayName(a.getParticipantName());
			e.setCommunityId(a.getCommunityId());
			_listenerManager.dispatchEvent(e);
		}
	}

	public void removeParticipant(CallId callId, String participantId) throws TelephonyServiceException {
		boolean removed;
		synchronized (this) {
			// Throws InvalidParameterException for an unknown conference; for an unknown
			// participant, remove returns false and no event is fired.
			removed = participants(callId).remove(participantId);
		}
		if (removed)
			fire("participantRemoved", callId.getId(), participantId); //$NON-NLS-1$
	}

	public void pauseCall(CallId callId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void resumeCall(CallId callId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void transferCall(CallId callId, Address address) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void addModerator(CallId callId, String participantId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void muteParticipant(CallId callId, String participantId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void unmuteParticipant(CallId callId, String participantId) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/**
	 * Every participant operation starts here, so a null or unknown call id always ends in
	 * InvalidParameterException carrying that id, or null.
	 */
	private synchronized Set<String> participants(CallId callId) throws TelephonyServiceException {
		Set<String> in = callId == null ? null : _calls.get(callId.getId());
		if (in == null)
			throw new InvalidParameterException(callId == null ? null : callId.getId());
		return in;
	}

	/**
	 * Builds a plain CallEvent, with participantId null for call-level events such as callStarted
	 * and callTerminated, and hands it to the listener manager.
	 */
	private void fire(String type, String callId, String participantId) {
		CallEvent e = CallEventFactory.getInstance().createCallEvent();
		e.setEventType(type);
		e.setCallId(callId);
		e.setParticipantId(participantId);
		_listenerManager.dispatchEvent(e);
	}
}
