package com.ibm.collaboration.realtime.locationawareness;

import java.net.InetAddress;
import java.net.UnknownHostException;

/*
   Resolves a host name once and hands out its addresses in round-robin order.
 */

public class InetAddressCache {
    /**
     * Resolution happens lazily on first address request; the results are kept for the life of
     * this object.
     */
    private final String host;   // Name of host
    private InetAddress[]  hostInetAddrs;
    private String[]  hostIPs;
    private int currentIP = 0;
    private boolean resolved = false;

    /**
     * Constructor.
     * @param hostName The host name
     */
    public InetAddressCache(String hostName) {
        host = hostName;
    }

    /**
       getIPAddress - return a valid IP address.
                      return null if none found
       the goal here is to round robin between a list of IPs
       we call it first for the check to see if we can resolve the host name.
       If it is not the first time, it returns a cached result
    */
        public String getIpAddress() {

       int indexIP = getNextOne();
       // -1 means the host could not be resolved.
       if ( indexIP == -1) { // This is a case of false == resolved()
          return null;
       }
       return hostIPs[indexIP];
    }


    /**
       getInetAddress - return a valid InetAddress.
                        return null if none found

       the goal here is to round robin between a list of IPs
       we call it first for the check to see if we can resolve the host name.
       If it is not the first time, it returns a cached result
    */
    public InetAddress getInetAddress()  {
        int indexIP = getNextOne();
        if ( indexIP == -1) { // This is a case of false == resolved()
            return null;
        }
        return hostInetAddrs[indexIP];
    }


    /**
       Return a true or false for if we can resolve the host.
       The logic for multiple host IPs is here
    */
    public boolean resolved() {
       // A filled address list means resolution already succeeded; a failed lookup leaves hostIPs
       // null, so every later call retries the DNS lookup.
       if ( hostIPs != null ) {
         return resolved;
       }
       try {
         hostInetAddrs = InetAddress.getAllByName(host);
         resolved = true;
         if ( hostInetAddrs != null ) {
           hostIPs = new String[hostInetAddrs.length];
           for (int i = 0; i < hostInetAddrs.length; i++) {
             // Get the raw IP address. This is faster
              // than calling getHostName if you just want the IP.
              hostIPs[i] = hostInetAddrs[i].getHostAddress();
           }
         }
       } catch (UnknownHostException e) {
         return resolved;
       }
       return resolved;
    }


    /**
       return the next value.
       return -1 if there is none
    */
    private synchronized int getNextOne() {
       if ( !resolved() ) {
           return -1;
       }
       // currentIP starts at 0 and is advanced before use, so the first call returns index 1 (or 0
       // with one address); with 3 addresses the order is 1, 2, 0, 1.
       currentIP = (currentIP + 1) % hostIPs.length;
       return currentIP;
    }


    /**
       getHostName - This provides the host name we were asked to resolve.
                     Use the address methods to get the IPs.
    */
    public String getHostName() {
        return host;
    }

}
