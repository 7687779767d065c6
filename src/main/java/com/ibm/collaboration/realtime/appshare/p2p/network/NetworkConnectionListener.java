package com.ibm.collaboration.realtime.appshare.p2p.network;

import com.ibm.collaboration.realtime.appshare.p2p.protocol.ViewerEvent;

/**
 * Receives commands sent back by a connected viewer.
 */
public interface NetworkConnectionListener
{

	/**
	 * Viewer is telling us commands to process
	 * @param event
	 */
	public void remoteEventReceived ( ViewerEvent event );
}
