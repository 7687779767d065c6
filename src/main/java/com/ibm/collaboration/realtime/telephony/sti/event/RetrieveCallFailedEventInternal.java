/*
 * Settable side of RetrieveCallFailedEvent, adding only the int reason setter.
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface RetrieveCallFailedEventInternal extends RetrieveCallFailedEvent, CallEventInternal
{

	//Attribute
	//int
	void setReason(int value);
}
