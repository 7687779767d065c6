/*
 * Combines AdaptersInfoEvent with STIEventInternal and declares no members of its own.
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface AdaptersInfoEventInternal extends AdaptersInfoEvent, STIEventInternal {

}
