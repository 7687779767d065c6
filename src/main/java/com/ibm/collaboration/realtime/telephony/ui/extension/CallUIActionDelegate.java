/*
 * Delegate type that CallActionDescriptor wraps in a new CallAction; run receives the IAction and
 * the Call.
 */
package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.Call;

import org.eclipse.jface.action.IAction;

public interface CallUIActionDelegate extends CallActionDelegate
{    

	public void run(final IAction action, Call call);

}
