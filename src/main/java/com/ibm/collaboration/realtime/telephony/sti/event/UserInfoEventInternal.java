package com.ibm.collaboration.realtime.telephony.sti.event;

/** This interface is extending {@link UserInfoEvent}; it provides a setter for the RequestId field.
 * 
 */
public interface UserInfoEventInternal extends UserInfoEvent, STIEventInternal {

	/**
	* Sets the request ID associated with this information.
	*/
	public void setRequestId(Integer requestId);

}
