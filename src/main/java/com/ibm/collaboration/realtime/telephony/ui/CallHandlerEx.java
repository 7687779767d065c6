package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.telephony.Participant;

/**
 * This interface provides a set of extension methods for CallHandler as a
 * mechanism to provide additional information about calls.
 */
public interface CallHandlerEx {
	
/**
 * Returns a string that identifies a call type.
 * @param callId String, an identifier for the call
 * @return String that identifies the call type (i.e. "c2c", "voice", "video")
 */
	public String getCallType( String callId );
	
	/**
	 * This is a convenience method to determine if the call is connected or not
	 * 
	 * @param callId The call ID of interest
	 * @param localUser The local user participant of the call
	 * @return True if the call is connected
	 */
	public boolean isCallConnected( String callId, Participant localUser );
}
