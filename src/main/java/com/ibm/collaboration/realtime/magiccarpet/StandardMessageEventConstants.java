package com.ibm.collaboration.realtime.magiccarpet;

/**
 * Codes of the message events of the application's life cycle.
 */
public interface StandardMessageEventConstants {

	MessageEventCode InitializeCommand = new MessageEventCode("/initialize/command"); //$NON-NLS-1$

	MessageEventCode PlugInBroadcastInfo = new MessageEventCode("/plug/in/broadcast/info"); //$NON-NLS-1$

	MessageEventCode PlugInInitializedAll = new MessageEventCode("/plug/in/initialized/all"); //$NON-NLS-1$

	MessageEventCode RestartClientRequest = new MessageEventCode("/restart/client/request"); //$NON-NLS-1$

	MessageEventCode ShutdownCommand = new MessageEventCode("/shutdown/command"); //$NON-NLS-1$
}
