package com.ibm.collaboration.realtime.appshare.p2p.network;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Accepts peer sockets on one port, checks a shared key, and hands up to maximumP2PConnections
 * sockets to the listener.
 */
public class IncomingConnManager implements Runnable {

    private int portNumber = 22222;
    private String key = null;
    private int acceptedConnections = 0;	//track number of accepted connections
    private int maximumP2PConnections;		//maximum number of p2p connections to allow	

    // How long a connected peer may take to send its key; peers are accepted one at a time
    private static final int HANDSHAKE_TIMEOUT = 10 * 1000;

    ServerSocket incomingServerSocket;
    private Logger logger = Logger.getLogger(IncomingConnManager.class.getName());

    // Event listener
    IncomingSocketListener listener;

    public IncomingConnManager(IncomingSocketListener listnr) {
        this.listener = listnr;
    }

    /**
     * Each call resets the accepted count and starts a new daemon accept thread, so it does not
     * block JVM exit.
     */
    public void start(int portNumber, String key, int maximumP2PConnections) {
        if (this.logger.isLoggable(Level.FINER)) {
            this.logger.finer("Starting on port " + portNumber);
        }

        this.key = key;
        this.portNumber = portNumber;

        this.maximumP2PConnections = maximumP2PConnections;

        this.acceptedConnections = 0;
        Thread t = new Thread(this, "Incoming Connection Manager");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Closing the server socket makes a blocked accept throw, which ends the run loop.
     */
    public void stop() {
        if (this.logger.isLoggable(Level.FINER)) {
            this.logger.finer("Stopping");
        }

        try {
            if (this.incomingServerSocket != null) {
                this.incomingServerSocket.close();
            }
        } catch (IOException e) {
        }
    }

    public void run() {
        Socket clientReturned;

        // check for disabling connections if the max is set to 0
        if (this.maximumP2PConnections <= 0) {
            return;
        }

        try {
            // If binding fails the field stays null and the loop below will throw a
            // NullPointerException rather than an IOException.
            this.incomingServerSocket = new ServerSocket(this.portNumber);
        } catch (IOException e) {
            if (this.logger.isLoggable(Level.FINE)) {
                this.logger.log(Level.FINE, "Failure Creating ServerSocket", e);
            }
        }

        try {
            while (!this.incomingServerSocket.isClosed()) {
                clientReturned = this.incomingServerSocket.accept();
                clientReturned.setTcpNoDelay(true);

                if (this.logger.isLoggable(Level.FINE)) {
                    this.logger.fine("Client Connected");
                }

                String keyReported = null;
                try {
                    clientReturned.setSoTimeout(HANDSHAKE_TIMEOUT);
                    DataInputStream dis = new DataInputStream(clientReturned.getInputStream());

                    // The peer sends an int length then that many UTF-16 chars; a length mismatch
                    // skips reading, leaving keyReported null so the key check fails.
                    int keyLength = dis.readInt();

                    if (this.logger.isLoggable(Level.FINE)) {
                        this.logger.fine("Key Length Reported as " + keyLength);
                    }

                    if (keyLength == this.key.length()) {
                        StringBuffer keySent = new StringBuffer(keyLength);
                        for (int i = 0; i < keyLength; i++) {
                            keySent.append(dis.readChar());
                        }
                        // the handshake is read; later reads on the peer's connection wait as long as they need
                        clientReturned.setSoTimeout(0);
                        keyReported = keySent.toString();
                    }
                } catch (IOException e) {
                    // A peer that leaves, breaks off or stalls its handshake is rejected below like
                    // a wrong key, and the loop goes on accepting.
                }

                if (this.logger.isLoggable(Level.FINE)) {
                    this.logger.fine("Key Reported");
                }

                // equals on the expected key handles a null keyReported by returning false.
                if (this.key.equals(keyReported)) {
                    // Once the limit is reached the server socket is closed, so this branch only
                    // stops a race with a connection already accepted.
                    if (this.acceptedConnections < maximumP2PConnections) {
                        if (this.logger.isLoggable(Level.FINE)) {
                            this.logger.fine("New Connection Made from IP " + clientReturned.getInetAddress().getHostAddress());
                        }

                        // pass socket to listener
                        this.listener.newConnectionMade(clientReturned);

                        // Increment number accepted
                        this.acceptedConnections++;

                        //When we reach maximum connections stop accepting
                        if (this.acceptedConnections == maximumP2PConnections) {
                            // Closing here ends the loop after the last allowed peer; the listener
                            // already owns the accepted socket.
                            this.incomingServerSocket.close();
                        }
                    } else {
                        //NOTE: only accept maximum connections and then close this serverSocket
                        this.incomingServerSocket.close();
                    }
                } else {
                    if (this.logger.isLoggable(Level.FINE)) {
                        this.logger.fine("VIEWER SENT WRONG KEY, REJECTING");
                    }

                    // close the socket
                    clientReturned.close();
                }
            }
        } catch (IOException e) {
        }
    }
}
