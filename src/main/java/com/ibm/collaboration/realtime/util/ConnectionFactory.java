package com.ibm.collaboration.realtime.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionFactory {
	

	
	/** Enable logging for debugging purposes. */
    private static final Logger logger = Logger.getLogger(ConnectionFactory.class.getPackage().getName());

    /**
     * Adds Proxy-Authorization only when http.proxyHost, httpProxyID and httpProxyPW are all set.
     */
    public synchronized static URLConnection generateURLConnection(URL url) throws IOException{

		boolean useProxy = false;
		String user = null;
		String password = null;

		String proxyHost = System.getProperty("http.proxyHost"); //$NON-NLS-1$

		if(proxyHost != null){
			user = System.getProperty("httpProxyID");
			password = System.getProperty("httpProxyPW");
			if(user != null && password != null){
				useProxy = true;
			}
		}

		URLConnection proxyConnection = null;

		proxyConnection = url.openConnection();

		if(useProxy){
			String credentials = user+":"+password;
			proxyConnection.setRequestProperty("Proxy-Authorization", "Basic " + Base64.encode(credentials.getBytes()));
		}

		return proxyConnection;
	}

    /**
     * Initializes the SocketConnection.
     * 
     * @param host
     * @param port
     * @return the connected socket
     * @throws SocketException
     */
    public static Socket getSocketConnection(String host, int port) throws SocketException {

        String socksHost = System.getProperty("socksProxyHost");
        String socksPort = System.getProperty("socksProxyPort");

        Socket socksSocket = null;

        if (socksHost != null && socksPort != null) {
            try {
                
                // Use a SOCKS v4 proxy.
                Socket socket = new Socket(socksHost, Integer.parseInt(socksPort));

                // Resolve the host locally; the SOCKS v4 request carries an IP address.
                byte[] ipaddr = InetAddress.getByName(host).getAddress();

                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();

                // Send the SOCKS v4 connection request.
                out.write(4); // VN
                out.write(1); // CD - CONNECT
                // write keeps only the low 8 bits, so port 8080 (0x1F90) is sent as 0x1F then
                // 0x90.
                out.write(port >> 8); // DSTPORT (network byte order)
                out.write(port);      // DSTPORT (network byte order)
                // SOCKS v4 carries a 4-byte address, so the host must resolve to IPv4.
                out.write(ipaddr);    // DSTIP - IP address from resolved hostname
                out.write(0);         // USERID null terminated list of bytes (ascii)
                out.flush();

                // Read the SOCKS v4 connection response.
                int replyVersion = in.read(); // VN - version reply code
                int resultCode = in.read(); // CD - result

                // Read bytes used as DSTPORT and DSTIP in the response,
                // they are not used by the client so ignore them.
                for (int i = 0; i < 6; i++) {
                    in.read();
                }

                // The reply is 8 bytes: version 0, code 90 for granted, then 2 port and 4 address
                // bytes skipped above.
                if (replyVersion == 0 && resultCode == 90) {
                    // Connection successful.
                    socksSocket = socket;
                } else {
                    // Connection failed, close the stream(s) and socket.
                    in.close();
                    out.close();
                    socket.close();
                    throw new SocketException("SOCKS connection could not be established");
                }

            } catch (Exception e) {
                // This also replaces the SocketException thrown above, so every SOCKS failure
                // carries this message.
                throw new SocketException("Could not create socks connection");
            }
        } else {
            try {
                socksSocket = new Socket(host, port);
            } catch (SocketException e) {
                // Passed on unchanged; other failures such as an unknown host become a generic
                // SocketException.
                throw e;
            } catch (Exception e) {
                if(logger.isLoggable(Level.FINE)){
                    logger.log(Level.FINE, e.getMessage(), e);
                }
                throw new SocketException("Connection could not be established");
            }
        }

        return socksSocket;
    }
    
    
}
