/*
 * Joins CallEventInternal and MovedEvent without declaring any setters of its own.
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface MovedEventInternal extends CallEventInternal, MovedEvent
{
	
}
