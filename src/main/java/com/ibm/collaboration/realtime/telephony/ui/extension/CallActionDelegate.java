package com.ibm.collaboration.realtime.telephony.ui.extension;

/**
 * This is a marker interface that will allow calls to
 * commands to be invoked. The two types that are supported are
 * CallUIActionDelegate which can be used by the TelephonyCallWindow
 * and the TelephonyChatWindow
 * And a CallActionEventDelegate which can be used in a contextmenu
 *
 */
public interface CallActionDelegate {
	
}
