/*
 * Schedules a background job that posts the FpccEnabled message event, then logs the dispatch at
 * FINE level.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.event;

import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.telephony.sipphone.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FPCCMessageEventDispatcher {
	
	private static final Logger LOGGER = Logger.getLogger(FPCCMessageEventDispatcher.class.getName());

	public void dispatchFpccEnabledEvent(){
		EventDispatchJob job = new EventDispatchJob(MessageEventConstants.FpccEnabled);
		// schedule() returns at once, so the log below may run before the event is posted.
		job.schedule();

		LOGGER.log(Level.FINE, LogMessages.dispatchedEvent + " " + MessageEventConstants.FpccEnabled.toString());
	}
	
}
