/*
 * Call event that adds a display name, typed "displayInfoChanged".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface DisplayInfoChangedEvent extends CallEvent
{
	static final String TYPE = "displayInfoChanged";
	//Attribute
	//String
	String getDisplayName();
}
