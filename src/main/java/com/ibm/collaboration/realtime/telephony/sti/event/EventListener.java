/*
 * Callback interface; implementers receive STIEvent instances through one onEvent method.
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface EventListener
{
	void onEvent(STIEvent event);
}
