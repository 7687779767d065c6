package com.ibm.collaboration.realtime.telephony.sti.event;

import java.util.Map;

/**
 *  A CallHistoryCountPerUserEvent carries the number of call logs the current user has on each server.
 */
public interface CallHistoryCountPerUserEvent extends CallEvent{
	
	/**
	 * Type string used to create this event; unlike the other types it begins with an upper case
	 * letter.
	 */
	public static final String TYPE = "CallHistoryCountPerUser";
	
	/***
	 * Get the number of call logs of the current user per server name
	 * @return
	 * 			 map of server name to number of call logs
	 */
	public Map<String, Integer> getServerCallLogsCounts();

}
