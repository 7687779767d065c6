/*
 * Callback that receives each event the dispatcher sends, on the dispatching thread.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.service.event;

public interface FPCCServiceListener {
	
	public void processServiceEvent(FPCCServiceEvent event );
	
}
