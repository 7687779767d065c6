package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute PreferredTargetEventInternal
public interface PreferredTargetEventInternal extends STIEventInternal,PreferredTargetEvent
/*#
	Implies(PreferredTargetEvent, readOnly);
#*/	
{
	//Attribute
	//String
	void setTargetId(String value) ;
	//Attribute
	//String
	void setTargetType(String value);	
	
}
