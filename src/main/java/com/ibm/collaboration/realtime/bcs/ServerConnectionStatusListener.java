/*
 * Callback that receives a server connection status code with a message.
 */
package com.ibm.collaboration.realtime.bcs;

public interface ServerConnectionStatusListener
	{
	void handleStatusChange(int statusCode, String message);
	

	}
