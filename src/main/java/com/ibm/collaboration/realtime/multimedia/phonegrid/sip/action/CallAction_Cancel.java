/*
 * Cancel action created with maximum priority, unlike Hangup and Reject.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

public class CallAction_Cancel extends CallAction {

	public CallAction_Cancel() {
		super();
		setActionType(CallAction_Cancel);
		setActionPriority(CallActionPriority_Max);
	}
}
