package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * Call event whose reason is an int code, not a Reason string.
 */
public interface HoldCallFailedEvent extends CallEvent
{
	/**
	 * Type string for a failed hold; receivers match this exact text.
	 */
	static final String TYPE = "holdCallFailed";
	//Attribute
	//int
	//TODO identify reason codes for Exceptions
	public int getReason() ;
}
