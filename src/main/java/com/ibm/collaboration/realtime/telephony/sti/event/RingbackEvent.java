/*
 * Call event with no attributes beyond CallEvent, typed "ringback".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface RingbackEvent extends CallEvent
{
	static final String TYPE = "ringback";
}
