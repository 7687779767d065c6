/*
 * Keeps the per-call bookkeeping for the telephony service in tables keyed by client call id:
 * caller address, callee address, CallId, causing address, and whether we started the call.
 * Incoming calls are keyed by caller address URI and incoming transfers by server call id. Lookups
 * by server call id, conference id, request id or participant address scan the CallId values and
 * read the CallData held as each one's provider data. A separate map records the two halves of a
 * call's teardown (dropped and removed) under its own lock, and drops an entry once both are seen.
 * clearCallData removes one call, handleCommunityLogout clears six tables and
 * handleServiceUnavailable three; none of them touch transfer or teardown state.
 */
package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.sti.strings.LogMessages;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * The SUTCallManager class manages system under test (SUT) calls.
 */
public class SUTCallManager {
    private static final Logger _logger =
    		Logger.getLogger(SUTCallManager.class.getName());

    /** All data related to active calls between the client and server. */
    private final Hashtable<String, String> _callAddressUris =
    		new Hashtable<String, String>();
    /**
     * Client call id to the callee's address URI; replaceCalleeAddressUri overwrites an entry.
     */
    private final Hashtable<String, String> _calleeAddresses =
    		new Hashtable<String, String>();
    /**
     * Client call id to its CallId, whose provider data the lookups below cast to CallData; most
     * searches scan these values.
     */
    private final Hashtable<String, CallId> _callIds =
    		new Hashtable<String, CallId>();
    // Group allowed incoming calls by addressUri since we don't have
    // call ids yet.
    private final Hashtable<String, IncomingCallData> _incomingCalls =
    		new Hashtable<String, IncomingCallData>();

    /** Keeps track of incoming transfer requests. */
    private final Hashtable<String, IncomingTransferCallData> _incomingTransferCalls =
            new Hashtable<String, IncomingTransferCallData>();

    /** Keeps track of all active call ids that were started by us. */
    private final Vector<String> _myCallIds = new Vector<String>();

    /** Dropped and removed state per call id. */
    private final Map<String, CallState> _droppedCalls =
    		new HashMap<String, CallState>();

    /**
     * Call id to the address URI that caused the call, kept through the protected accessors at the
     * end of the class.
     */
    private final Hashtable<String, String> _causingAddresses =
    		new Hashtable<String, String>();

    /**
     * Package-private, so only classes in this package can create a manager.
     */
    SUTCallManager() {
    }

    void addCallAddressUri(final String callId, final String addressUri) {
    	_callAddressUris.put(callId, addressUri);
    }

    String getAddressUriForCallId(final String callId) {
    	return _callAddressUris.get(callId);
    }

    void addCalleeAddressUri(final String callId, final String calleeAddressUri) {
    	_calleeAddresses.put(callId, calleeAddressUri);
    }

    /**
     * Leaves callId mapped to the new address whether or not one was stored; Hashtable rejects
     * null keys and values, so a null argument throws NullPointerException.
     */
    void replaceCalleeAddressUri(final String callId, final String calleeAddressUri) {
    	if (_calleeAddresses.containsKey(callId)) {
    		_calleeAddresses.remove(callId);
    	}

    	_calleeAddresses.put(callId, calleeAddressUri);
    }

    void addCallId(final String clientCallId, final CallId callId) {
        _callIds.put(clientCallId, callId);
    }

    /**
     * A second call from the same address replaces the first entry; getIncomingCallData also reads
     * an entry stored under the key "unknown" as its fallback.
     */
    void addIncomingCall(String callerAddressUri, IncomingCallData incomingCallData) {
    	_incomingCalls.put(callerAddressUri, incomingCallData);

    }

    void addIncomingTransferCall(String serverCallId, IncomingTransferCallData incomingCallData) {
    	_incomingTransferCalls.put(serverCallId, incomingCallData);
    }

    IncomingTransferCallData getIncomingTransferCall(String serverCallId) {
    	return _incomingTransferCalls.get(serverCallId);
    }

    void addMyCallId(String callId) {
        _myCallIds.add(callId);
    }

    /**
     * Creates the state if none exists, so a later removeDroppedCallId finds the dropped flag
     * already set.
     */
    void addDroppedCallId(String callId) {
        synchronized (_droppedCalls) {
            CallState data = _droppedCalls.get(callId);
            if (data != null) {
                data.setDropped(true);
            } else {
                data = new CallState();
                data.setDropped(true);
                _droppedCalls.put(callId, data);
            }
        }
    }

    /**
     * Removes the entry at once if the call was already dropped; otherwise records the removal and
     * waits for the drop. Example: drop then remove on "c1" deletes it here; remove then drop
     * leaves {dropped, removed}, which the sweep below clears on the next call to this method, and
     * until then isDroppedCallId("c1") is true.
     */
    void removeDroppedCallId(String callId) {
        synchronized (_droppedCalls) {
            CallState data = _droppedCalls.get(callId);
            if (data != null) {
                if (data.isDropped()) {
                    _droppedCalls.remove(callId);
                } else {
                    data.setRemoved(true);
                }
            }
            else {
                data = new CallState();
                data.setRemoved(true);
                _droppedCalls.put(callId, data);
            }
            // Keys are collected first and removed afterwards, because removing from the HashMap
            // while its key-set iterator is open would throw ConcurrentModificationException.
            List keysToRemove = new ArrayList();
            for (Iterator iter = _droppedCalls.keySet().iterator(); iter.hasNext();) {
                String key = (String)iter.next();
                data = _droppedCalls.get(key);
                if ((data != null) && (data.isDropped()) && (data.isRemoved())) {
                    keysToRemove.add(key);
                }
            }
            int max = keysToRemove.size();
            for (int i = 0; i < max; i++) {
                final String key = (String)keysToRemove.get(i);
                _droppedCalls.remove(key);
            }
        }
    }

    /**
     * True only while an entry exists with its dropped flag set; the lock keeps the read
     * consistent with the two methods above.
     */
    boolean isDroppedCallId(String callId) {
        synchronized (_droppedCalls) {
            CallState data = _droppedCalls.get(callId);
            return (data != null) ? data.isDropped() : false;
        }
    }

    /**
     * Removes every per-call entry for this id; teardown state and transfer entries are left in
     * place.
     */
    void clearCallData(String clientCallId) {
        _calleeAddresses.remove(clientCallId);
    	_callAddressUris.remove(clientCallId);
    	_callIds.remove(clientCallId);
    	_myCallIds.remove(clientCallId);
    	_incomingCalls.remove(clientCallId);
    	_causingAddresses.remove(clientCallId);
    }

    /**
     * Finds an unheld call on the same address as callId, other than callId itself; an unknown
     * callId has no address and yields null.
     */
    CallData getActiveCallData(String callId) {
    	return getActiveCallDataForAddressUriThatIsNotCall(_callAddressUris.get(callId), callId);
    }

    /**
     * Determines if the specified address URI has an active call.
     * @param addressUri the address URI to check
     * @return a non-null CallData if the address URI has an active call or null otherwise
     */
    CallData getActiveCallDataForAddressUri(String addressUri) {
    	return getActiveCallDataForAddressUriThatIsNotCall(addressUri, null);
    }

    /**
     * Example: c1 and c2 share an address and c2 is held; ignoring c1 skips it, c2 fails the held
     * check, and the result is null. With several unheld matches, the one returned depends on
     * Hashtable order.
     */
    private CallData getActiveCallDataForAddressUriThatIsNotCall(String addressUri, String ignoreClientCallId) {
    	if (addressUri != null) {
    		for (Iterator iter = _callAddressUris.entrySet().iterator(); iter.hasNext();) {
    			Map.Entry entry = (Map.Entry)iter.next();
    			// equals(null) is false, so when ignoreClientCallId is null no entry is skipped.
    			if (addressUri.equals(entry.getValue()) &&
    					!entry.getKey().equals(ignoreClientCallId)) {
    				CallId callId = _callIds.get(entry.getKey());
        			if (callId != null) {
        				// This is the active call.
        				CallData callData = (CallData)callId.getProviderData();
        				if (callData != null && !callData.isHeld()) {
        					return callData;
        				}
        			}
    			}
    		}
    	}

    	return null;
    }

    /**
     * Uses the event's own provider data when it is a CallData; otherwise maps the event's client
     * call id through the call table. An unknown id's exception is swallowed, leaving null, which
     * is logged as a warning.
     */
    CallData getCallData(IncomingCallEvent iCallEvent) {
        CallData callData = null;
        if (iCallEvent != null) {
        	Object providerData = iCallEvent.getProviderData();
        	if (providerData instanceof CallData) {
        		callData = (CallData)providerData;
        	} else {
	        	try {
	        	    CallId callId = getCallIdFromClientCallID(iCallEvent.getCallId());
	        	    if (callId != null) {
	        	    	callData = (CallData)callId.getProviderData();
	        	    }
	        	} catch (TelephonyServiceException tse) {
	        	    // None.
	        	}
        	}
        }

        if (callData == null) {
            if (_logger.isLoggable(Level.WARNING)) {
                _logger.warning(LogMessages.getCallData);
            }
        }

        return callData;
    }

    String getCalleeAddressUri(String callId) {
    	if (callId == null) {
    		return null;
    	}

    	return _calleeAddresses.get(callId);
    }

    /**
     * Unlike the other lookups, an unknown id throws instead of returning null.
     */
    CallId getCallIdFromClientCallID(String clientCallId)
    		throws TelephonyServiceException {
    	CallId callId = _callIds.get(clientCallId);
    	if (callId == null) {
   			throw new TelephonyServiceException(Errors.unknown_call);
    	}

    	return callId;
    }

    /**
     * Blank or null ids return null without scanning; otherwise the first CallId whose CallData
     * carries this conference id is returned.
     */
    CallId getCallIdFromConferenceId(String conferenceId) {
        if ((conferenceId == null) || (conferenceId.trim().length() == 0)) {
            return null;
        }

        if (!_callIds.isEmpty()) {
            for (Enumeration e = _callIds.elements(); e.hasMoreElements();) {
            	CallId callId = (CallId)e.nextElement();
                CallData callData = (CallData)callId.getProviderData();
                if (conferenceId.equals(callData.getConferenceId())) {
                    return callId;
                }
            }
        }

        return null;
    }

    /**
     * Returns a call only when exactly one call of the requested kind (conference or not) has a
     * participant with this address.
     */
    CallId getCallIdFromAddressUri(String addressUri, boolean conferenceCall) {
        if ((addressUri == null) || (addressUri.trim().length() == 0)) {
            return null;
        }

        CallId callId = null;
        if (!_callIds.isEmpty()) {
        	boolean matchFound = false;
            for (Enumeration e = _callIds.elements(); e.hasMoreElements();) {
            	String normalizedAddressUri = addressUri;
            	CallId callIdFromEnum = (CallId)e.nextElement();
            	CallData callData = (CallData)callIdFromEnum.getProviderData();
            	if (callData.hasParticipantWithAddressUri(normalizedAddressUri) &&
            			conferenceCall == callIdFromEnum.isConferenceCall()) {
            		// A second match makes the address ambiguous, so the result is null. Example:
            		// two plain calls both containing x give null; one gives that call.
            		if (matchFound) return null;
            		matchFound = true;
            		callId = callIdFromEnum;
            	}
            }
        }

        return callId;
    }

    /**
     * Matches the request id stored in each CallData; Integer.equals compares by value.
     */
    CallId getCallIdFromRequestId(Integer requestId) {
        if (requestId == null) {
            return null;
        }

        if (!_callIds.isEmpty()) {
            for (Enumeration e = _callIds.elements(); e.hasMoreElements();) {
            	CallId callId = (CallId)e.nextElement();
                CallData callData = (CallData)callId.getProviderData();
                if (requestId.equals(callData.getCallRequestId())) {
                    return callId;
                }
            }
        }

        return null;
    }

    /**
     * The server's call id lives in CallData.getCallId and differs from the client call id used as
     * the table key.
     */
    CallId getCallIdFromServerCallID(String serverCallId) {
        if (serverCallId == null) {
        	return null;
        }

        if (!_callIds.isEmpty()) {
            for (Enumeration e = _callIds.elements(); e.hasMoreElements();) {
            	CallId callId = (CallId)e.nextElement();
                CallData cData = (CallData)callId.getProviderData();
                if (serverCallId.equals(cData.getCallId())) {
                    return callId;
                }
            }
        }

        return null;
    }

    /**
     * Public so that the debugger's getCallIds can read it; the enumeration walks the live
     * Hashtable values.
     */
    public Enumeration getCallIds() {
        return _callIds.elements();
    }

    /**
     * Reports the conference flag of the first CallData whose server call id matches, or false
     * when none does.
     */
    boolean isConferenceCall(String serverCallId) {
        for (Iterator iter = _callIds.keySet().iterator(); iter.hasNext();) {
            String id = (String)iter.next();
            CallId cid = _callIds.get(id);
            CallData cData = (CallData)cid.getProviderData();
            if (serverCallId.equals(cData.getCallId())) {
            	return cData.isConferenceCall();
            }
        }
        return false;
    }

    /**
     * Tries an exact key, then an address comparison through STIUtil.isSameAddress, then the
     * "unknown" entry. A match in the second step returns at once, skipping the fallback and the
     * fine log; a null caller goes straight to "unknown".
     */
    IncomingCallData getIncomingCallData(String callerAddressUri) {
        IncomingCallData data = null;
        if (callerAddressUri != null) {
        	data = _incomingCalls.get(callerAddressUri);
        	if (data == null) {
	        	for (Iterator iter = _incomingCalls.entrySet().iterator();
	        			iter.hasNext();) {
	        		Map.Entry entry = (Map.Entry)iter.next();
	        		if (STIUtil.isSameAddress(callerAddressUri, (String)entry.getKey())) {
	        			return (IncomingCallData)entry.getValue();
	        		}
	        	}
        	}
        }

        if (data == null) {
        	// Fall back to the "unknown" call data.
        	data = _incomingCalls.get("unknown");
        }

        if (_logger.isLoggable(Level.FINE)) {
            final String s = NLS.bind(LogMessages.incomingCallData,
            		callerAddressUri, data);
        	_logger.fine(s);
        }

        return data;
    }

    /**
     * Returns the first non-null participant id any call reports for this conference, using the
     * two-argument CallData lookup with false.
     */
    String getParticipantId(String conferenceId) {
        for (Iterator iter = _callIds.keySet().iterator(); iter.hasNext();) {
            String id = (String)iter.next();
            CallId cid = _callIds.get(id);
            CallData cData = (CallData)cid.getProviderData();
            final String participantId = cData.getParticipantId(conferenceId, false);
            if (participantId != null) {
                return participantId;
            }
        }

        return null;
    }

    /**
     * Incoming transfers and teardown state survive a logout.
     */
    void handleCommunityLogout() {
    	_callAddressUris.clear();
    	_calleeAddresses.clear();
    	_callIds.clear();
    	_incomingCalls.clear();
    	_myCallIds.clear();
    	_causingAddresses.clear();
    }

    /**
     * Clears the active call address, call id and causing address state
     * when the service is unavailable.
     */
    void handleServiceUnavailable() {
    	_callAddressUris.clear();
    	_callIds.clear();
    	_causingAddresses.clear();
    }

    /**
     * True only for non-null ids recorded through addMyCallId and not yet cleared.
     */
    boolean isMyCall(String callId) {
        if ((callId == null) || (!_myCallIds.contains(callId))) {
            return false;
        }

        return true;
    }

    /**
     * A client id counts as valid if it names a tracked call or an incoming-call key.
     */
    boolean isValidClientId(final String clientId) {
    	if (_callIds.containsKey(clientId)) {
    		return true;
    	}

    	if (_incomingCalls.containsKey(clientId)) {
    		return true;
    	}

    	return false;
    }

    /**
     * Matches by identity, not equals. When the data is no longer stored under its caller address,
     * the table is scanned for it; at most one entry is removed.
     */
    void removeIncomingCall(IncomingCallData data) {
    	String key = data.getCallerAddressUri();
    	if (_incomingCalls.get(key) == data) {
    		_incomingCalls.remove(key);
    	} else {
    		// A different key is associated with this data.
    		// Locate and remove it.
    		Object oKey = null;
    		for (Iterator iter = _incomingCalls.entrySet().iterator(); iter.hasNext();) {
    			Map.Entry entry = (Map.Entry)iter.next();
    			if (entry.getValue() == data) {
    				oKey = entry.getKey();
    				break;
    			}
    		}
    		if (oKey != null) {
    			_incomingCalls.remove(oKey);
    		}
    	}

    }


    /**
     * Uses the single-argument CallData lookup; null when callId or its provider data is null.
     */
    public String getParticipantId(CallId callId, String conferenceId) {
    	if (callId != null) {
    		CallData callData = (CallData)callId.getProviderData();
    		if (callData != null) {
    			return callData.getParticipantId(conferenceId);
    		}
    	}

    	return null;
    }

	protected void addCausingAddressUri(String callId, String causingAddressUri) {
		_causingAddresses.put(callId, causingAddressUri);
	}

	protected String getCausingAddressUri(String callId) {
		return _causingAddresses.get(callId);
	}

	protected void removeCausingAddressUri(String callId) {
		_causingAddresses.remove(callId);
	}

    /**
     * Teardown progress for one call id; an entry with both flags set is removed by
     * removeDroppedCallId.
     */
    private static class CallState {
        private boolean dropped;
        private boolean removed;

        public boolean isDropped() {
            return dropped;
        }

        public void setDropped(boolean dropped) {
            this.dropped = dropped;
        }

        public boolean isRemoved() {
            return removed;
        }

        public void setRemoved(boolean removed) {
            this.removed = removed;
        }
    }
}
