/*
 * Call event with no attributes beyond CallEvent, typed "dialtone".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface DialtoneEvent extends CallEvent
{
	static final String TYPE = "dialtone";
}
