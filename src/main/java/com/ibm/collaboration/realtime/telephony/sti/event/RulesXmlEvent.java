/*
 * Event carrying the rules as one XML string, typed "rulesXml".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface RulesXmlEvent extends STIEvent
{
	static final String TYPE = "rulesXml";
	//Attribute
	//String
	String getRulesXml();	
}
