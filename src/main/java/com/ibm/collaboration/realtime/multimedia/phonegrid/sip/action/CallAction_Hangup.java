/*
 * Hangup action; its priority stays at the inherited normal default.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

public class CallAction_Hangup extends CallAction {

	public CallAction_Hangup() {
		super();
		setActionType(CallAction_Hangup);
	}
}
