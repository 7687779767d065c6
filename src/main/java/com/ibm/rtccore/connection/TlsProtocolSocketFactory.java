/*
 * Wraps another secure HTTP client socket factory so that every socket it creates has its enabled
 * TLS protocols narrowed to a fixed list. Each createSocket overload delegates to the wrapped
 * factory with the same arguments and then passes the result through acceptTLS12 before returning
 * it.
 */
package com.ibm.rtccore.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class TlsProtocolSocketFactory implements SecureProtocolSocketFactory{

	private final SecureProtocolSocketFactory base;

    /**
     * Only a SecureProtocolSocketFactory is accepted; any other factory, or null (instanceof is
     * false for null), throws IllegalArgumentException, so base is never null afterwards.
     */
    public TlsProtocolSocketFactory(final ProtocolSocketFactory base) {
        if (base instanceof SecureProtocolSocketFactory)
            this.base = (SecureProtocolSocketFactory) base;
        else
            throw new IllegalArgumentException();
    }

    /**
     * Non-SSL sockets pass through untouched; an SSLSocket has its enabled protocols replaced by
     * the three listed ones, and the same object is returned.
     */
    private static Socket acceptTLS12(final Socket s) {
        if (!(s instanceof SSLSocket)) return s;

        final SSLSocket socket = (SSLSocket) s;
        socket.setEnabledProtocols(new String[] { "TLSv1", "TLSv1.1", "TLSv1.2" });
        return socket;
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return acceptTLS12(base.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final String host,
            final int port, final InetAddress localAddress, final int localPort)
            throws IOException {
        return acceptTLS12(base.createSocket(host, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(final String host,
            final int port, final InetAddress localAddress,
            final int localPort, final HttpConnectionParams params)
            throws IOException {
        return acceptTLS12(base.createSocket(host, port, localAddress, localPort, params));
    }

    /**
     * Layers over an already connected socket; autoClose is handed to the wrapped factory
     * unchanged.
     */
    @Override
    public Socket createSocket(final Socket socket, final String host,
            final int port, final boolean autoClose) throws IOException {
        return acceptTLS12(base.createSocket(socket, host, port, autoClose));
    }
	
}
