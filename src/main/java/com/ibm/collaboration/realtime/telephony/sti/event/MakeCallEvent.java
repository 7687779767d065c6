package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * Asks for a call to one or more address URIs.
 */
public interface MakeCallEvent extends STIEvent
{
	/**
	 * Type string for a call request; receivers match this exact text.
	 */
	static final String TYPE = "makeCall";
	//Attribute
	//Array of String
	String[] getAddressUris();
}
