/*
 * Reject action; its priority stays at the inherited normal default.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

public class CallAction_Reject extends CallAction {

	public CallAction_Reject() {
		super();
		setActionType(CallAction_Reject);
	}
}
