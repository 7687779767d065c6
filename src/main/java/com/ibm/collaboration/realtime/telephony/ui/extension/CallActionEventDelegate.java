package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;

import org.eclipse.jface.action.IAction;

/**
 * CallEventListenerDelegate is wrapper interface used via deferred implementation,
 * will be implemented by plugins that want to handle Call Events for menu actions right before displaying those menu actions 
 *
 */
public interface CallActionEventDelegate extends CallActionDelegate
{
	/**
	 * Receives the message event that goes with the menu action being run.
	 */
	public void run(final IAction action, MessageEvent event);
}
