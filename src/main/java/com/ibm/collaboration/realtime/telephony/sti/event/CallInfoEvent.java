package com.ibm.collaboration.realtime.telephony.sti.event;

import java.util.List;

/**
 * An instance of this class is received from an STI 
 * server to provide information about calls 
 */

public interface CallInfoEvent extends STIEvent {
	/**
	 * STI event type
	 */

	public static final String TYPE = "callInfo";
	
	/**
	 * Return request identifier corresponding to the request that caused this event
	 * 
	 * @return request identifier 
	 */	

	public Integer getRequestId();
	
	/**
	 * Return list of any calls tied to the object 
	 * 
	 * @return list of any calls tied to the object 
	 */	
	
	public List getCalls();
	
	/**
	 * Associate list of calls with this event
	 * 
	 * @param calls any calls tied to the object 
	 */	
	
	public void setCalls(List calls);
}
