package com.ibm.collaboration.realtime.telephony.sti.event;

/**
* This event reports the state of a service workflow for a request.
*/
public interface WorkflowEvent extends STIEvent {

	/** This method returns the ID of the Workflow. */
	public String getWorkflowId();

	/** This method returns the ID of the request. */
	public String getRequestId();

	/** This method returns the reason code. */
	public int getReasonCode();

	/** This method returns the reason as a string. */
	public String getReason();
}
