/*
 * SocketTransport variant that opens no network socket: setupSocket does nothing and setupStreams
 * installs in-memory streams. Reads come from a small zero-filled byte array, and writes collect
 * in a ByteArrayOutputStream that this class never reads back.
 */
package com.ibm.collaboration.realtime.appshare.connection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class AjaxTransport extends SocketTransport 
{    
    public AjaxTransport() {
		// Sets the same in-memory streams directly, so an instance built with no socket still has
		// usable streams.
		this.inputStream = new DataInputStream(new ByteArrayInputStream(new byte[10]));
		this.outputStream = new DataOutputStream(new ByteArrayOutputStream());
    }
    
    public AjaxTransport(Socket socket, String window, String connum) {
        super(socket, window, connum);
    }

    public AjaxTransport(String host, int port, String window, String connum) throws UnknownHostException, IOException
    {
        super(host, port, window, connum);
    }

    //Override with empty implementation so no socket is set up
    protected void setupSocket() {
    }
    
    //Override with in-memory streams instead of socket streams
    protected void setupStreams() {
	this.inputStream = new DataInputStream(new ByteArrayInputStream(new byte[10]));
	this.outputStream = new DataOutputStream(new ByteArrayOutputStream());
    }
}
