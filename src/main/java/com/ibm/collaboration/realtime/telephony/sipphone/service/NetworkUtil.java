package com.ibm.collaboration.realtime.telephony.sipphone.service;

import com.ibm.collaboration.realtime.telephony.softphone.preferences.Preferences;
import com.ibm.collaboration.realtime.util.Tested;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility to resolve network-related information.
 *
 */
public class NetworkUtil {
    public static final int DEFAULT_SIP_PORT = 5060;
    private static final String CLASS_NAME = NetworkUtil.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    private NetworkUtil() {
    	// prevent instantiation
    }
    
    /**
     * Attempt a socket connection using a TCP timeout given by the preference
     * "resolve.softphone.local.address.timeout" (in seconds).
     * Return true iff the given remote (domain, port) tuple can be connected to from any local
     * network interface or adapter. Effectively, the caller is asking "Is the destination reachable
     * from my network card in my PC?".
     * 
     * @param rdomain remote domain
     * @param rport remote port
     * @return true iff the network (domain, port) can be 'reached'. 
     */
    public static boolean isRemotePortReachable(String rdomain, int rport) {
        
        // The preference is in seconds; a value of 5 gives a 5000 ms connect timeout.
        int timeout = 1000 * Preferences.getPreferences().getInt("resolve.softphone.local.address.timeout");
        boolean isReachable = false;

        try {
            Enumeration<NetworkInterface> netIfs = NetworkInterface.getNetworkInterfaces();
            // The search stops at the first interface with any address that can connect.
            while (netIfs.hasMoreElements() && !isReachable) {
                NetworkInterface netIf = netIfs.nextElement();
                
                isReachable = isRemotePortReachable(netIf, rdomain, rport, timeout);
            }
        } catch (SocketException e) {
            LOGGER.log(Level.SEVERE, e.getMessage());
        }
        
        return isReachable;
    }

    public static boolean isRemotePortReachable(NetworkInterface netIf, String rdomain, int rport, int timeout) {
        boolean isReachable = false;
        Socket sock = null;

        Enumeration<InetAddress> inaddrs = netIf.getInetAddresses();
        while (inaddrs.hasMoreElements()) {
            InetAddress inaddrLocal = inaddrs.nextElement();
            
            try {
                // A fresh socket is bound to each local address with an ephemeral port (0) so the
                // connect attempt leaves from that specific interface.
                sock = new Socket();
                sock.bind(new InetSocketAddress(inaddrLocal, 0));
                sock.setReuseAddress(true);
                sock.connect(new InetSocketAddress(rdomain, rport), timeout);
            } catch (IOException e) {
                // ignore
            } finally {
                if (sock != null) {
                    // Reachability is judged by whether the socket connected, checked in finally
                    // so a timeout or refused connect simply leaves the flag unchanged.
                    if (sock.isConnected()) {
                        isReachable = true;
                        LOGGER.logp(Level.FINE, CLASS_NAME, "isRemotePortReachable", "Remote port " + rport + " at " + rdomain + " is reachable.");
                    }
                    
                    try {
                        sock.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        
        return isReachable;
    }

    /**
     * Attempt a socket connection using a TCP timeout given by the preference
     * "resolve.softphone.local.address.timeout" (in seconds).
     * Return the local network interface address that can connect to the remote adapter denoted by rdomain.
     * Effectively, the caller is asking "Is the destination reachable from my network card in my PC; if so, then what
     * is the IP address of my network card, its address?".
     * 
     * @param rdomain remote domain, optionally with sip: or sips: prefix and port
     * @return the local IP address for a socket connection.
     */
    public static String resolveAdapterAddress(String rdomain) {

        final long elapsedTimeStart = System.currentTimeMillis();
        String resolvedAddr = null;

        try {
            // Splitting on ':' and ';' lets "sip:host:5070;transport=tcp" yield "host" then
            // "5070"; the transport token is never read.
            final StringTokenizer st = new StringTokenizer(rdomain, ":;");        

            // skip sip: or sips:
            if ((rdomain.startsWith("sip:") || rdomain.startsWith("sips:"))
                    && st.hasMoreTokens()) {
                st.nextToken();
            }

            // the remote address
            final String rdomain2 = st.hasMoreTokens() ? st.nextToken() : ""; 
            // With no port given, 5060 is used; a non-numeric port throws and is caught below,
            // returning null.
            final int rport2 = st.hasMoreTokens() ? Integer.valueOf(st.nextToken()).intValue() : DEFAULT_SIP_PORT;
            final InetAddress inaRemoteAddr = InetAddress.getByName(rdomain2);
            int timeout = 1000 * Preferences.getPreferences().getInt("resolve.softphone.local.address.timeout");

            // Try each interface in the system; find an interface that can connect to the given ip address
            Enumeration<NetworkInterface> netIfs = NetworkInterface.getNetworkInterfaces();
            // Interfaces are tried in enumeration order and the first match ends the search.
            while (netIfs.hasMoreElements() && resolvedAddr == null) {
                NetworkInterface netIf = netIfs.nextElement();
                
                // Attempt a connection using the local network interface address as the source
                // and the remote address as a destination. If successfully connected then we have
                // good routing from this interface to the remote address.
                StringBuffer nonloopbackAddresses = new StringBuffer();
                boolean isReachable = isRemotePortReachable(netIf, rdomain2, rport2, timeout);
                if(isReachable) {
                	Enumeration<InetAddress> inaddrs = netIf.getInetAddresses();
                	while(inaddrs.hasMoreElements()) {
                		InetAddress inaddr = inaddrs.nextElement();
                		if (!inaddr.isLoopbackAddress()) {
                			nonloopbackAddresses.append(inaddr).append(' ');
                			String candidateHostAddrStr = inaddr.getHostAddress();
                			// resolved address must have same address family as the remote address
							if ((inaRemoteAddr instanceof Inet4Address && inaddr instanceof Inet4Address) ||
									(inaRemoteAddr instanceof Inet6Address && inaddr instanceof Inet6Address)) {
								resolvedAddr = candidateHostAddrStr;
								break;
							}
                		}
                	}
                }
                
                if (LOGGER.isLoggable(Level.FINE)) {
                    String logMesg = "inaRemoteAddr=" + inaRemoteAddr + " isReachable=" + isReachable + " with netIf=" + netIf + " nonLoopbackAddrs=" + nonloopbackAddresses.toString();
                    LOGGER.logp(Level.FINE, CLASS_NAME, "resolveLocalAddress", logMesg );
                }
            }
        } catch (Throwable t) {
            LOGGER.throwing(CLASS_NAME, "resolveLocalAddress", t);
        }

        if (LOGGER.isLoggable(Level.FINE)) {
            String logMesg = "elapsed time=" + (System.currentTimeMillis() - elapsedTimeStart)
                    + " remoteAddr=" + rdomain
                    + " resolved resolvedLocalAddress=" + resolvedAddr;
            LOGGER.logp(Level.FINE, CLASS_NAME, "resolveLocalAddress", logMesg );
        }

        return resolvedAddr;
    }
    
    /**
     * @param sipUri must be in format "sip:[host]:[port]" or "sips:[host]:[port]" or "[host]:[port]" or "[host]"
     * @return null if uri was null or empty ("")
     */
    @Tested
    public static String extractHost(String sipUri) {
    	String host = null;
    	
    	if(sipUri != null && sipUri.length() != 0) {
    		String temp = removeProtocol(sipUri);
    		// Stops at the first ':' or ';', so "sip:host:5060;transport=udp" gives "host".
    		host = temp.split(":|;")[0];
    	}
    	return host;
    }    

    public static String extractTransport(String sipUri) {
    	String port = null;
    	
    	if(sipUri != null && sipUri.length() != 0) {
    		// Returns everything after the last ';', e.g. "transport=udp"; with no ';' the whole
    		// string is returned.
    		port = sipUri.substring(sipUri.lastIndexOf(";") + 1);
    	}
    	
    	return port;
    }
    
    /**
     * @param sipUri must be in format "sip:[host]:[port]" or "sips:[host]:[port]" or "[host]:[port]" or "[host]"
     * @return 0 if sipUri was null or if sipUri does not contains ":" 
     */
    @Tested
    public static int extractPort(String sipUri) {
    	int port = 0;
    	
    	if(sipUri != null) {
    		String temp = removeProtocol(sipUri);
    		String[] results = temp.split(":");
    		// A port is parsed only when exactly one colon remains after the protocol is removed;
    		// an IPv6 literal or extra colons give 0. A non-numeric port throws
    		// NumberFormatException.
    		if(results.length == 2) {
    			port = Integer.parseInt(results[1].split(";")[0]);
    		}
    	}
    	return port;
    }
    
    /**
     * @param sipUri must be in the format "sip:host", "host:port" or "host"
     * @return String without a protocol.
     */
    private static String removeProtocol(String sipUri) {
    	// The prefix is matched anywhere in the string, not only at the start; with no prefix the
    	// input comes back unchanged.
    	String[] parts = sipUri.split("sip:|sips:");
    	if(parts.length == 2) {
    		return parts[1];
    	}
    	return parts[0];
    }
}
