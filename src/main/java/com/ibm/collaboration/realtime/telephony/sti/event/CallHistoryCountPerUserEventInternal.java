package com.ibm.collaboration.realtime.telephony.sti.event;

import java.util.Map;

/**
 * This class is used in the STI server to instantiate event objects that
 * will communicate it to STI clients.
 */

public interface CallHistoryCountPerUserEventInternal extends CallHistoryCountPerUserEvent {

	/**
	 * The setter name differs from the getter getServerCallLogsCounts by one letter.
	 */
	public void setServerCallLogCounts(Map<String, Integer> serverCallLogCounts);
}
