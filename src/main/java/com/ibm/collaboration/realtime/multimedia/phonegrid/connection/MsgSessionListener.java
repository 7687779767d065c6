/*
 * Receives a session's incoming non-response messages and its open, close and open-failure events.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.connection;

public interface MsgSessionListener {
	public void msgReceived(Msg msg);
	
	public void sessionClosed(int reason);
	
	public void sessionOpened();
	
	public void openFailed();
}
