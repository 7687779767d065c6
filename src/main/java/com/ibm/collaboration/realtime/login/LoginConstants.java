package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

/**
 * Codes of the log-in part's message events.
 */
public interface LoginConstants {

	/** ask the log-in part to edit the status message of all communities (property "targetStatus") */
	MessageEventCode GlobalEditStatusMsg = new MessageEventCode("/login/status/edit"); //$NON-NLS-1$
}
