package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute RulesClearedEventInternal
public interface RulesClearedEventInternal  extends STIEventInternal, RulesClearedEvent
{

}
