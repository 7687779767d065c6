/*
 * Holds the changing state of one call. This includes its ids, flags such as held, muted,
 * connected and ready, queued and joined participants, conference details, display names and a
 * table from address URI to participant id. Callers fill it through setters as call events arrive
 * and query it later. getParticipantId resolves an address by trying an exact key, then an
 * equivalent address, then a directory lookup, and finally records the raw address as its own id.
 * handleCallStarted and handleMergeCalls rewrite that table. The local-user queries read
 * STICallServiceProvider's singleton, so it must exist before they run.
 */
package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sti.event.CallStartedEvent;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.ibm.collaboration.realtime.telephony.sti.participant.ParticipantImpl;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class CallData {

	/**
	 * Set by the Integer constructor or its setter and independent of _callId, so either may stay
	 * null depending on which constructor built the object.
	 */
	private Integer _callRequestId;
		
	private String _callId;

	private boolean _conferenceCall;
	private boolean _SSC = false;
	/**
	 * Stays null until addParticipants first runs and goes back to null on clearParticipants, so
	 * getQueuedParticipants can return null.
	 */
	private List<Address> _queuedParticipants;

	private String _conferenceId;

	private String _conferenceModerator;

	private List<String> _conferenceParticipants;

	private boolean _isHeld;
	
	private boolean _isMuted;
	
	private boolean _isConnected;
	
	private boolean _hasVideo;

	private boolean _isReady;

	/**
	 * Joined ids in joining order, kept free of duplicates by participantJoined using exact,
	 * case-sensitive equality.
	 */
	private final List<String> _joinedParticipants = new ArrayList<String>();

	private boolean _pendingEndCall;
	
	private CallId _softphoneCallId;
	
	private String _startPreferredAddressUri;

	private String _addressUri = null;
        
	/**
	 * Stamped with the current time on every setAddressUri call, including calls that repeat the
	 * same URI.
	 */
	private Date _addressUriStartTime = null;

	private String _startAddressUri = null;
	
	private String _currentAlertingAddressUri;
	
	private boolean _isExpansionInProgress = false;

	/**
	 * Kept free of duplicates by addConferenceDevice; hasConferenceDevice is true once any device
	 * is added.
	 */
	private final List<String> _conferenceDevices = new ArrayList<String>();
	/**
	 * Keyed by the address exactly as passed, with no conversion, so lookups must use the same
	 * string form.
	 */
	private final Map<String, String> _displayNames = new HashMap<String, String>();
	
	/**
	 * The fully qualified class name, used as a property key.
	 */
	public static final String PROPERTY_CALL_DATA = CallData.class.getName();
	private static final Logger _logger = Logger
			.getLogger(CallData.class.getName());
	/**
	 * Address URI to participant id. Hashtable rejects null keys and values, so storing a null
	 * address or id throws NullPointerException.
	 */
	private final Hashtable<String, String> _participantIds = new Hashtable<String, String>();

	public CallData() {
	}
	
	public CallData(Integer callRequestId) {
		_callRequestId = callRequestId;
	}

	public CallData(String callId) {
		_callId = callId;
	}
	
	void setStartPreferredAddressUri(String preferredAddressUri) {
		_startPreferredAddressUri = preferredAddressUri;
	}
	
	public String getStartPreferredAddressUri() {
		return _startPreferredAddressUri;
	}

	/**
	 * The start URI is captured only while the current URI is null. After setAddressUri(A) then
	 * setAddressUri(B) the start stays A, but setAddressUri(null) followed by setAddressUri(C)
	 * makes C the new start.
	 */
	public void setAddressUri(String addressUri) {
		// set the startAddressUri to the first one
		if (_addressUri == null) {
			_startAddressUri = addressUri;
		}
		
		_addressUri = addressUri;
		_addressUriStartTime = new Date(System.currentTimeMillis());
	}

	public String getAddressUri() {
		return _addressUri;
	}

        
	public String getStartAddressUri() {
		return _startAddressUri;
	}
        
        public Date getAddressUriStartTime() {
            return _addressUriStartTime;
        }
	
	public String getCallId() {
		return _callId;
	}
	
	public Integer getCallRequestId() {
		return _callRequestId;
	}

	public void setCallId(String callId) {
		_callId = callId;
	}
	
	public void setCallRequestId(Integer callRequestId) {
		_callRequestId = callRequestId;
	}

	public void setIsHeld(boolean isHeld) {
		_isHeld = isHeld;
	}
	
	public boolean isHeld() {
		return _isHeld;
	}
	
	public void setIsMuted(boolean isMuted) {
		_isMuted = isMuted;
	}
	
	public boolean isMuted() {
		return _isMuted;
	}
	
	public void setHasVideo(boolean hasVideo) {
		_hasVideo = hasVideo;
	}
	
	public boolean hasVideo() {
		return _hasVideo;
	}
	
	public void setIsReady(boolean isReady) {
		_isReady = isReady;
	}
	
	public boolean isReady() {
		return _isReady;
	}
	
	public void setPendingEndCall(boolean isPendingEndCall) {
		_pendingEndCall = isPendingEndCall;
	}
	
	public boolean isPendingEndCall() {
		return _pendingEndCall;
	}
	
	public void setSoftphoneCallId(CallId softphoneCallId) {
		_softphoneCallId = softphoneCallId;
	}
	
	public CallId getSoftphoneCallId() {
		return _softphoneCallId;
	}
	
	public boolean isConnected() {
		return _isConnected;
	}

	public void setIsConnected(boolean isConnected) {
		_isConnected = isConnected;
	}
	
	public boolean isConferenceCall() {
		return _conferenceCall;
	}
	
	public boolean isSSC() {
		return _SSC;
	}
	
	public void setSSC(boolean init) {
		_SSC = init;
	}

	public void setConferenceCall(boolean isConferenceCall) {
		_conferenceCall = isConferenceCall;
	}
	
	public String getConferenceId() {
		return _conferenceId;
	}
	
	public void setConferenceId(String conferenceId) {
		_conferenceId = conferenceId;
	}
	
	public String getConferenceModerator() {
		return _conferenceModerator;
	}
	
	public void setConferenceModerator(String conferenceModerator) {
		_conferenceModerator = conferenceModerator;
	}
	
	/**
	 * Replaces any earlier list with a fresh copy. Each element is cast to String, so a non-String
	 * entry throws ClassCastException.
	 */
	public void setConferenceParticipants(List conferenceParticipants) {
		_conferenceParticipants = new ArrayList<String>();
		final int count = conferenceParticipants.size();
		for (int i=0; i<count; i++) {
			_conferenceParticipants.add((String)conferenceParticipants.get(i));
		}
	}
	
	public String[] getConferenceParticipants() {
		// Returns an empty array, not null, when no participants have been set or added.
		return _conferenceParticipants == null ? new String[0] : _conferenceParticipants.toArray(new String[_conferenceParticipants.size()]);
	}
	
	public List getQueuedParticipants() {
		return _queuedParticipants;
	}

	/**
	 * Appends without removing duplicates; the queue is created on first use.
	 */
	public void addParticipants(List<Address> participants) {
		if (_queuedParticipants == null) {
			_queuedParticipants = new ArrayList<Address>();
		}
		_queuedParticipants.addAll(participants);
	}

	public void clearParticipants() {
		_queuedParticipants = null;
	}

	public void participantJoined(String participantId) {
		if (!_joinedParticipants.contains(participantId)) {
			_joinedParticipants.add(participantId);
		}
	}

	public void participantLeft(String participantId) {
		// Removes the id if present and does nothing otherwise.
		_joinedParticipants.remove(participantId);
	}

	public boolean hasParticipantJoined(String participantId) {
		return _joinedParticipants.contains(participantId);
	}

	public boolean hasLocalUserJoined() {
		final String localUserId = STICallServiceProvider.getInstance().getSUTUserManager().getLocalUserId();
		return _joinedParticipants.contains(localUserId);
	}

	/**
	 * Compares the stored moderator with the local person's contact id. That person comes from the
	 * call's community when one is known for callId, and is the default local person otherwise; a
	 * null moderator gives false.
	 */
	public boolean isLocalConferenceModerator(final CallId callId) {
		String communityId = TelephonyCoreUtil.getCallCommunityId(callId.getId());
		if (communityId != null) {
			return PeopleUtil.getLocalPerson(communityId).getContactId().equals(getConferenceModerator());
		} else {
			return PeopleUtil.getLocalPerson().getContactId().equals(getConferenceModerator());
		}
	}
	
	public String[] getParticipantIds() {
		return _joinedParticipants.toArray(new String[_joinedParticipants.size()]);
	}
	
	/**
	 * Reads the address table's values, so it includes ids that never joined, in no set order, and
	 * repeats an id mapped from two addresses.
	 */
	public String[] getAllParticipantIds() {
		return _participantIds.values().toArray(new String[_participantIds.size()]);
	}

	/**
	 * Each joined id is wrapped in a ParticipantImpl with an empty first argument. With
	 * excludeLocalUser the array is one shorter than the joined list, which holds only when the
	 * local user is among the joined ids; joined [me, a, b] gives [a, b].
	 */
	public Participant[] getJoinedParticipants(boolean excludeLocalUser) {
		final String localUserId = STICallServiceProvider.getInstance().getSUTUserManager().getLocalUserId();
		final String[] ids = getParticipantIds();
		final Participant[] joinedParticipants;
		Participant[] ret = null;
		if (excludeLocalUser) {
			joinedParticipants = new Participant[ids.length - 1];
			int counter = 0;
			for (int i = 0; i < ids.length; i++) {
				if (!localUserId.equals(ids[i])) {
					joinedParticipants[counter++] = new ParticipantImpl("", ids[i]);
				}
			}
			ret = joinedParticipants;
		} else {
			joinedParticipants = new Participant[ids.length];
			int counter = 0;
			for (int i = 0; i < ids.length; i++) {
				joinedParticipants[counter++] = new ParticipantImpl("", ids[i]);
			}
			ret = joinedParticipants;
		}
		return ret;
	}
	
	/**
	 * Overwrites any earlier id for the same address; the key is stored as given, not converted.
	 */
	public void addParticipantId(String addressUri, String participantId) {
		if (_logger.isLoggable(Level.FINE)) {
			String message = NLS.bind("Add participant id, callId:{0}, addressUri:{1}, participantId:{2}", new Object[]{this.hashCode(), addressUri, participantId});
			_logger.fine(message);
		}
		_participantIds.put(addressUri, participantId);
	}

	/**
	 * Falls back to recording the raw address as the id when nothing else matches.
	 */
	String getParticipantId(String addressUri) {
		return getParticipantId(addressUri, true);
	}
        
	String getParticipantId(String addressUri, boolean addParticipant) {
		if (_logger.isLoggable(Level.FINE)) {
			String message = NLS.bind("Get participant id, CallData:{0}, addressUri:{1}, addParticipant:{2}", new Object[]{this.hashCode(), addressUri, addParticipant});
			_logger.fine(message);
		}
		
		if (addressUri == null) {
			return null;
		}
		
		// the address as given is used as the fallback participant id
		final String originalAddressUri = addressUri;
		// Lookups use the converted form, and the fallback below also stores under it, so later
		// calls with either form hit the same key.
		addressUri = TelephonyUtil.convertPhoneNumberToAddressUri(addressUri);
		final String id;
		id = _participantIds.get(addressUri);
		String participantId = id;
		
		// Scans every key for an equivalent address when the exact key misses; the first match in
		// table iteration order wins.
		if (participantId == null) {
			Iterator<String> iterator = _participantIds.keySet().iterator();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
				if (STIUtil.isSameAddress(addressUri, key)) {
					participantId = _participantIds.get(key);
					break;
				}
			}
		}
                
		
		// Tries the people directory by phone number only when the table has no match.
		if (participantId == null) {
			String phoneNumber = null;
			if (STIUtil.isTelUri(addressUri)) {
				// Strips the tel: scheme before the directory lookup, so "tel:100" is looked up as
				// "100".
				phoneNumber = addressUri.substring("tel:".length());
			} else {
				phoneNumber = addressUri;
			}
			
			Person person = TelephonyUtil.getPersonFromPhoneNumber(phoneNumber, false);
			if (person != null) {
				participantId = person.getContactId();
			}
			if (_logger.isLoggable(Level.FINE)) {
				String message = NLS.bind("Person from phonenumber returned, addressUri:{0}, participantId:{1}", new String[]{phoneNumber, participantId});
				_logger.fine(message);
			}
		}
		
		// Stores the address exactly as the caller gave it, under the converted key, so the next
		// lookup for it succeeds at the first step.
		if (participantId == null && addParticipant) {
			participantId = originalAddressUri;
			if (_logger.isLoggable(Level.FINE)) {
				String message = NLS.bind("Add participant id for address uri, callData:{0}, addressUri:{1}, participantId:{2}", new Object[]{this.hashCode(), addressUri, participantId});
				_logger.fine(message);
			}
			_participantIds.put(addressUri, participantId);
		}
		
		if (_logger.isLoggable(Level.FINE)) {
			String message = NLS.bind("Return participant id, CallData:{0}, addressUri:{1}, participantId:{2}", new Object[]{this.hashCode(), addressUri, participantId});
			_logger.fine(message);
		}
		
		// Can be null when addParticipant is false and neither the table nor the directory
		// matched.
		return participantId;
	}
	
	boolean hasParticipantWithAddressUri(String addressUri) {
		boolean ret = false;
		
		if (addressUri == null) {
			return false;
		}
		
		addressUri = TelephonyUtil.convertPhoneNumberToAddressUri(addressUri);
		
		if (_participantIds.contains(addressUri)) {
			ret = true;
		} else {
			// Matches the way getParticipantId does, but without the directory lookup and without
			// adding anything.
			Iterator<String> iterator = _participantIds.keySet().iterator();
            while (iterator.hasNext()) {
				if (STIUtil.isSameAddress(addressUri, iterator.next())) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Keeps a single participant id: the first value the table yields, in Hashtable's unspecified
	 * order. Every entry is cleared and that id is stored under the event's normalized called
	 * address. An empty table is left unchanged.
	 */
	void handleCallStarted(CallStartedEvent conEvent) {
    	String calledNumber = conEvent.getNormalizedCalledAddressUri();
        Iterator<String> iterator2 = _participantIds.values().iterator();
        if (iterator2.hasNext()) {
			String participantId = iterator2.next();
			_participantIds.clear();
			if (_logger.isLoggable(Level.FINE)) {
				String message = NLS.bind("Add participant id for GNF number, callData:{0}, addressUri:{1}, participantId:{2}", new Object[]{this.hashCode(), calledNumber, participantId});
				_logger.fine(message);
			}
			_participantIds.put(calledNumber, participantId);
		}
	}

	/**
	 * Reverse lookup that compares ids case-insensitively and returns the first matching address
	 * in iteration order, or null when none matches.
	 */
	public String getAddressUriForParticipantId(String participantId) {
		String ret = null;
            for (Object key : _participantIds.keySet()) {
                if (participantId.equalsIgnoreCase(_participantIds.get(key))) {
                    ret = (String) key;
                    break;
                }
            }
		return ret;
	}
	
	public void addConferenceDevice(String deviceId) {
		if (!_conferenceDevices.contains(deviceId)) {
			_conferenceDevices.add(deviceId);
		}
	}
	
	public boolean isConferenceDevice(String deviceId) {
		return _conferenceDevices.contains(deviceId);
	}
	
	public boolean hasConferenceDevice() {
		return !_conferenceDevices.isEmpty();
	}

	/**
	 * Ignores null and blank ids. Duplicates are detected case-insensitively here, unlike
	 * participantJoined, which compares exactly.
	 */
	public void addConferenceParticipant(String participantId) {
		if (participantId == null) {
			return;
		}
		if (participantId.trim().length() == 0) {
			return;
		}
		
		if (_conferenceParticipants == null) {
			_conferenceParticipants = new ArrayList<String>();
			_conferenceParticipants.add(participantId);
		} else {
			boolean isIn = false;
            for (Iterator<String> iterator = _conferenceParticipants.iterator(); iterator
                    .hasNext();) {
                if (participantId.equalsIgnoreCase(iterator.next())) {
                    isIn = true;
                    break;
                }
            }
			
			if (!isIn) {
				_conferenceParticipants.add(participantId);
			}
		}
	}

	public void setDisplayName(String addrUri, String displayName) {
		_displayNames.put(addrUri, displayName);
	}
	
	public String getDisplayName(String addr) {
		return _displayNames.get(addr);
	}

	public void setCurrentAlertingAddressUri(String addrUri) {
		_currentAlertingAddressUri = addrUri;
	}
	
	/**
	 * True only when an alerting URI is recorded and addrUri is non-null and differs from it. With
	 * "sip:a" alerting, "sip:b" gives true, while "sip:a" and null give false.
	 */
	public boolean isTransfer(String addrUri) {
		boolean ret = false;
		
		if (_currentAlertingAddressUri == null) {
			ret = false;
		} else {
			if (addrUri != null && !addrUri.equals(_currentAlertingAddressUri)) {
				ret = true;
			} else {
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * Copies entries from the other call only for addresses this call lacks, so existing entries
	 * win on conflict. Keys match by exact string, not by isSameAddress, and are copied to an
	 * array before the loop.
	 */
	public void handleMergeCalls(CallData otherCallData) {
		final Hashtable<String, String> otherCalled = otherCallData._participantIds;
		final Object[] keys = otherCalled.keySet().toArray();
		String participantId = null;
		for (int i = 0 ;i < keys.length; i++) {
			String key = keys[i].toString();
			_logger.fine(key);
			if (!_participantIds.containsKey(key)) {
				participantId = otherCalled.get(key);
				_participantIds.put(key, participantId);
				if (_logger.isLoggable(Level.FINE)) {
					String message = NLS.bind("Add participant id for merge, callData:{0}, addressUri:{1}, participantId:{2}", new Object[]{this.hashCode(), key, participantId});
					_logger.fine(message);
				}
			}
		}
	}
	
	public void setIsExpansionInProgress(boolean isExpansionInProgress) {
		_isExpansionInProgress = isExpansionInProgress;
	}
	
	public boolean isExpansionInProgress() {
		return _isExpansionInProgress;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CallData [");
		sb.append(" Hash code:").append(this.hashCode());
		sb.append(" Call Id:").append(_callId);
		sb.append(" Conference Call:").append(_conferenceCall);
		sb.append(" Conference Id:").append(_conferenceId);
		sb.append(" Conference Moderator:").append(_conferenceModerator);
		sb.append(" Participant Ids:").append(_participantIds);
		sb.append("]");
		return sb.toString();
	}
	
	
}
