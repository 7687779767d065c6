package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.callhistory.ServerCallLog;

/**
 * When the Sametime Telephony Service posts a <code>UpdateCallHistoryEvent</code> to the PhoneManager,
 * then the priority is <code>CHANNEL</code> and a receiving channel is given.
 *
 */
public interface UpdateCallHistoryEvent extends CallEvent {

	/**
	 * This is the event type string: {@link UpdateCallHistoryEvent#TYPE UpdateCallHistoryEvent.TYPE}.
	 */
	public final static String TYPE = "updateCallHistory";

	/**
	 * The method returns the call log information in the form of an array of <code>ServerCallLog</code>s.
	 * @return List of <code>ServerCallLog</code>s
	 * @see ServerCallLog
	 */
	public ServerCallLog[] getServerCallLogs();

}
