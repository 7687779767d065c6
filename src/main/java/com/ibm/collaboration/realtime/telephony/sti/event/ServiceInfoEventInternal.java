package com.ibm.collaboration.realtime.telephony.sti.event;

/** This interface is extending {@link ServiceInfoEvent}; it doesn't create new functionality.
 * 
 */
public interface ServiceInfoEventInternal extends ServiceInfoEvent, STIEventInternal {
}
