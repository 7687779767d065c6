package com.ibm.collaboration.realtime.telephony.ui;

/**
 * Observers of CListener use this specific method to be notified when
 * anything interesting happens with a CListener.
 */
public interface CListenerObserver {
	/**
	 * Sent once for each call id whose listener entry was actually removed. The event data is the
	 * call id.
	 */
	public static final String CALL_LISTENER_REMOVED = "callListenerRemoved";
	/**
	 * Any updates of interest that happen to a CListener will
	 * be registered to observers through this method.
	 * @param eventType - the type of action performed.
	 * @param data - the data associated with the event, e.g.,
	 * in the case of CALL_LISTENER_REMOVED, the callId
	 */
	public void listenerUpdate(String eventType, Object data);
}
