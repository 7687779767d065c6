/*
 * Runs a TCP accept loop on a background listener thread and hands each accepted socket to the
 * subclass's handleConnection on its own thread. startServer creates the listener, and stopServer
 * clears the running flag and closes the server socket so that the blocked accept fails. Both
 * methods and the listener synchronize on the server object. Each listener compares itself with
 * _serverThread, so a listener left over from an earlier start or stop never overwrites the state
 * of a newer one.
 */
package com.ibm.collaboration.realtime.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractConnectionServer {

    private int _portNumber;

    private ServerSocket _serverSocket;

    /**
     * Set by startServer and cleared by stopServer or by the current listener's cleanup; the
     * accept loop rechecks it after each accept.
     */
    private boolean _running = false;

    /**
     * The listener that currently owns the shared fields; null when stopped, which tells a late
     * listener it has been superseded.
     */
    private Thread _serverThread;
    
    /**
     * Lets the anonymous listener reach this server (inside it, this is the thread); it is also
     * the lock used by the synchronized methods.
     */
    private final AbstractConnectionServer _this;
    
    private final static Logger logger = Logger.getLogger(AbstractConnectionServer.class.getPackage().getName());

    /**
     * Runs one connection; any Throwable from handleConnection is logged at WARNING and ends only
     * this thread, and the socket is never closed here.
     */
    private static class ConnectionThread extends Thread {
        
        private final Socket _socket;
        
        private final AbstractConnectionServer _server;
        
        private ConnectionThread(AbstractConnectionServer server, Socket socket) {
            _socket = socket;
            _server = server;
        }

        public void run() {
            try {
                _server.handleConnection(_socket);
            }
            catch (Throwable e) {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
    }

    public AbstractConnectionServer(int portNumber) {
        _portNumber = portNumber;
        _this = this;
    }
    
    public int getPortNumber() {
        return _portNumber;
    }

    public boolean isRunning() {
        return _running;
    }

    public synchronized void startServer() {
        // A second call while running does nothing, so only one listener exists per start.
        if (!_running) {
            _running = true;
            Thread serverThread = new Thread() {
                public void run() {
                    ServerSocket serverSocket = null;
                    try {
                        // Binding happens on the listener thread, so a bind failure is caught
                        // below and the finally block resets _running.
                        serverSocket = new ServerSocket(_portNumber);
                        synchronized (_this) {
                            // If stopServer ran, or a later start replaced this thread, before the
                            // bind finished, the listener exits; finally then closes only its own
                            // socket.
                            if (_serverThread != this) {
                                return;
                            }
                            _serverSocket = serverSocket;
                        }
                        while (_running) {
                            Socket socket = serverSocket.accept();
                            // A connection accepted just after stop is closed instead of handled.
                            if (_running) {
                                new ConnectionThread(_this, socket).start();
                            }
                            else {
                                socket.close();
                            }
                        }
                    }
                    catch (SocketException e) {
                        // Closing the socket in stopServer makes accept throw SocketException; it
                        // is logged only if the server was still meant to be running.
                        if (_running && logger.isLoggable(Level.WARNING)) {
                            logger.log(Level.WARNING, e.getMessage(), e);
                        }
                    }
                    catch (Throwable e) {
                        if (logger.isLoggable(Level.WARNING)) {
                            logger.log(Level.WARNING, e.getMessage(), e);
                        }
                    }
                    finally {
                        synchronized (_this) {
                            // Only the current listener clears the shared state, so a stale one
                            // cannot mark a newer server as stopped.
                            if (_serverThread == this) {
                                _running = false;
                                _serverThread = null;
                                _serverSocket = null;
                            }
                        }
                        if (serverSocket != null) {
                            try {
                                serverSocket.close();
                            }
                            catch (IOException e) {
                                // already closed or unusable
                            }
                        }
                    }
                }
            };
            // Assigned while the lock is held, and the listener must take the same lock, so its
            // identity check always sees this value.
            _serverThread = serverThread;
            serverThread.start();
        }
    }

    /**
     * While running, the new port is stored but startServer then does nothing more.
     */
    public synchronized void startServer(int portNumber) {
        _portNumber = portNumber;
        startServer();
    }

    public synchronized void stopServer() throws IOException {
        if (_running) {
            // Nulling _serverThread makes the listener skip shared cleanup; if it has not yet
            // published its socket, _serverSocket is null here and the listener exits at its
            // identity check.
            _running = false;
            _serverThread = null;
            if (_serverSocket != null) {
                _serverSocket.close();
                _serverSocket = null;
            }
        }
    }

    protected abstract void handleConnection(Socket socket) throws IOException;

}
