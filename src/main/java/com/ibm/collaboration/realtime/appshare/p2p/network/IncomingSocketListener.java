package com.ibm.collaboration.realtime.appshare.p2p.network;

import java.net.Socket;

/**
 * Receives sockets that have passed the key check; the receiver owns and must close them.
 */
public interface IncomingSocketListener {

    /**
     * New connection is returned by async socket class
     *
     * @param incomingSocket
     */
    public void newConnectionMade( Socket incomingSocket );

}
