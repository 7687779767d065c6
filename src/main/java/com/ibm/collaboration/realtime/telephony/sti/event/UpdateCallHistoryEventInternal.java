package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.callhistory.ServerCallLog;

/** This interface is extending {@link UpdateCallHistoryEvent}; it provides the setter for the
 * ServerCallLog field.
 * 
 */
public interface UpdateCallHistoryEventInternal extends UpdateCallHistoryEvent {

	/**
	 * This is an additional method to set the call log information as an array of <code>ServerCallLog</code>s.
	 * @param serverCallLog An array of <code>ServerCallLog</code>s
	 * @see ServerCallLog
	 */
	public void setServerCallLogs(ServerCallLog[] serverCallLog);

}
