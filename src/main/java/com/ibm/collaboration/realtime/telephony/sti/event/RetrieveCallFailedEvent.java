/*
 * Call event carrying an int reason code, typed "retrieveCallFailed".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface RetrieveCallFailedEvent extends CallEvent
{
	static final String TYPE = "retrieveCallFailed";
	//Attribute
	//int
	int getReason();
}
