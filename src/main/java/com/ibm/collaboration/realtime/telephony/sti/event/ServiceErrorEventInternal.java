package com.ibm.collaboration.realtime.telephony.sti.event;

/**This is the internal representation of the {@link ServiceErrorEvent} interface.
 * It provides setter methods for every field of the corresponding interface
 * ({@link ServiceErrorEvent}).
 * @see {@link ServiceErrorEvent}
 */
public interface ServiceErrorEventInternal extends ServiceErrorEvent, STIEventInternal {

	/** Sets the reason code of the error.
	* @param	reasonCode	the reason code to set
	*/
	public void setReasonCode(int reasonCode);

	/** Sets the reason text of the error.
	* @param	reason	the reason text to set
	*/
	public void setReason(String reason);

	/** Sets the call id of affected call.
	* @param	callId	the call id to set
	*/
	public void setCallId(String callId);
}
