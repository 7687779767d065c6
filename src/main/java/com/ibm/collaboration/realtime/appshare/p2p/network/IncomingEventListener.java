package com.ibm.collaboration.realtime.appshare.p2p.network;

import com.ibm.collaboration.realtime.appshare.p2p.protocol.HeaderEvent;
import com.ibm.collaboration.realtime.appshare.p2p.protocol.ImageUpdateEvent;
import com.ibm.collaboration.realtime.appshare.p2p.protocol.MouseUpdateEvent;

/**
 * Interface to use to receive events from a TCP connection
 */
public interface IncomingEventListener
{
	/**
	 * Method called when a connection error occurs, generally it means the connection dies, must cancel it not the whole session
	 * @param attachedToID
	 */
	public void connectionFailed ( String attachedToID );
	
	/**
	 * Header received, generally only happens at initial connection
	 * @param header
	 */
	public void headerReceived ( HeaderEvent header );
	
	/** mouse update received, apply it to the canvas */
	public void mouseUpdateReceived ( MouseUpdateEvent event );
	
	/**
	 * new image collection received, apply it to the canvas
	 * @param collection
	 */
	public void imageCollectionReceived ( ImageUpdateEvent collection );
	
	/**
	 * Frame completed, apply all changes
	 */
	public void frameCompletionReceived ();
}
