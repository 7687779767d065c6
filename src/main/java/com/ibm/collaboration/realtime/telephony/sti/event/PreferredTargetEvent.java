/*
 * Event naming a preferred target by its id and type, typed "preferredTarget".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface PreferredTargetEvent extends STIEvent
{
	static final String TYPE = "preferredTarget";
	//Attribute
	//String
	String getTargetId() ;
	//Attribute
	//String
	String getTargetType();	
}
