/*
 * Carries one message event code into an Eclipse background job, so the event is posted to the
 * shared MessageProcessor when the job runs rather than on the caller's thread.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.event;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class EventDispatchJob extends Job{
	
	private static final String JOB_NAME = "FpccEventDispatchJob";
	private MessageEventCode _eventCode;
	
	EventDispatchJob(final MessageEventCode eventCode){
		super(EventDispatchJob.JOB_NAME);
		_eventCode = eventCode;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// A new MessageEvent is built on each run, so rescheduling the same job posts a fresh
		// event with the same code.
		MessageEvent message = new MessageEvent(_eventCode);
		MessageProcessor.getInstance().postMessageEvent(message);
		return Status.OK_STATUS;
	}
}
