/*
 * Call event with no attributes, typed "moved", the same string as STIEvent.MOVED.
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface MovedEvent extends CallEvent
{
	static final String TYPE = "moved";
}
