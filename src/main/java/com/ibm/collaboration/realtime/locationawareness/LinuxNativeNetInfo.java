/*
 * Collects the local network details used to reach a target address and stores them in the
 * NativeNetInfo it is given. For an IPv4 target, the constructor fills three inner tables: routes
 * parsed from `/sbin/ip route`, interfaces read through NetworkInterface, and neighbour entries
 * read from /proc/net/arp. It then picks the most specific route covering the target plus the
 * default route, maps each route's interface to its local address, mask and MAC, and derives
 * subnets by masking. For an IPv6 target it instead parses `/sbin/ifconfig` output for the first
 * non-loopback, non-fe80, non-fec0 IPv6 address with its prefix length and MAC, and reports that
 * as both the default and the selected route. The static and private helpers convert between
 * dotted IPv4 text and longs, between IPv6 text and 128-character bit strings, and between prefix
 * lengths and dotted masks.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.location.strings.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All work happens in the constructor; the instance keeps no fields of its own, and results leave
 * only through the NativeNetInfo argument.
 */
public class LinuxNativeNetInfo {

    /**
     * Placeholder MAC written when no real one is known: the default router is absent from the ARP
     * cache, or an interface reports no hardware address.
     */
    private static final String nullMacAddr = "00:00:00:00:00:01";
    /**
     * Passing an environment array to Runtime.exec replaces the child's whole environment with
     * this one variable; the `ip route` and `ping` commands run with it so the words the parsers
     * expect come out in a fixed locale.
     */
    private static String[] cmdEnv = {"LANG=en_US"};
    
    /**
     * One logger, named after the package, is shared by this class and its inner table classes.
     */
    private static final Logger logger = Logger.getLogger(LinuxNativeNetInfo.class.getPackage().getName());
    
    /**
     * targetIpAddr must resolve with InetAddress.getByName; if it does not, the
     * UnknownHostException is logged and nativeNetInfo is left untouched. SHOW_DEBUG turns on the
     * table dumps and the INFO logging of every derived value.
     */
    public LinuxNativeNetInfo(NativeNetInfo nativeNetInfo, String targetIpAddr, boolean SHOW_DEBUG) {
        // Results of both branches; any value that cannot be determined stays null and is passed
        // to nativeNetInfo as null.
        String defaultRouterIpAddr = null;
        String selectedRouterIpAddr = null;
        String defaultRouteIpSubnet = null;
        String defaultRouteIpMask = null;
        String defaultRouteLocalIpAddr = null;
        String defaultRouteLocalMacAddr = null;
        String selectedRouteIpSubnet = null;
        String selectedRouteIpMask = null;
        String selectedRouteLocalIpAddr = null;
        String selectedRouteLocalMacAddr = null;
        try {
            String interfaceName = null;
            Runtime runTime = Runtime.getRuntime();
            IpTable ipTable = new IpTable();
            RoutingTable routingTable = new RoutingTable();
            // Only an Inet6Address result takes the ifconfig branch; every other result, including
            // an IPv4 literal, takes the routing-table branch.
            InetAddress inetAddr = InetAddress.getByName(targetIpAddr);
			if (! (inetAddr instanceof Inet6Address)) {
				ArpTable arpTable = new ArpTable();
				// Tables are filled in this order, so getIpTable has not yet run and the ipTable
				// handed to getRoutingTable is still empty while routes are parsed.
				getRoutingTable(runTime, routingTable, ipTable);
				getIpTable(ipTable);
				getArpCache(arpTable);
				boolean gatewayFound = false;
				boolean defaultRouteFound = false;
				// Starting at -1 lets any covering route qualify, including the default route,
				// which has 0 mask bits.
				int maxBits = -1;
				String sInterface = null;
				String dInterface = null;
				// find the longest netmask among the routes covering the target
				for (int rtNdx = 0; rtNdx < routingTable.size(); rtNdx++) {
					int bits = countBits(routingTable.getNetmask(rtNdx));
					if (bits >= maxBits && routingTable.getLongIPaddr(rtNdx) == (routingTable.getLongNetmask(rtNdx) & ip2long(targetIpAddr))) {
						maxBits = bits;
					}
				}
				// Each matching route overwrites the chosen gateway until one whose gateway is in
				// the ARP cache sets the flag, so the result is the first such route, or else the
				// last matching one. The loop ends early only once both searches have found a
				// cached gateway.
				for (int rtNdx = 0; (!gatewayFound || !defaultRouteFound) && rtNdx < routingTable.size(); rtNdx++) {
					// Only routes whose mask length equals the longest found above are candidates;
					// when that length is 0, the default route itself becomes the selected route.
					if (countBits(routingTable.getNetmask(rtNdx)) >= maxBits
							&& routingTable.getLongIPaddr(rtNdx) == (routingTable.getLongNetmask(rtNdx) & ip2long(targetIpAddr)) && !gatewayFound) {
						gatewayFound = arpTable.isInTable(routingTable.getLongGateway(rtNdx));
						selectedRouterIpAddr = routingTable.getGateway(rtNdx);
						sInterface = routingTable.getInterface(rtNdx);
					}
					// The default route is the row with both address and mask 0, as
					// getRoutingTable stores each `default` line.
					if (routingTable.getLongIPaddr(rtNdx) == 0 && routingTable.getLongNetmask(rtNdx) == 0 && !defaultRouteFound) {
						defaultRouteFound = arpTable.isInTable(routingTable.getLongGateway(rtNdx));
						defaultRouterIpAddr = routingTable.getGateway(rtNdx);
						dInterface = routingTable.getInterface(rtNdx);
					}
				}
				// Both tables store interface names with a trailing ":", so equal names compare
				// equal. A later row with the same name overrides an earlier one, and a null
				// interface name matches nothing.
				for (int ndx = 0; ndx < ipTable.size(); ndx++) {
					if (ipTable.getInterface(ndx).equals(sInterface)) {
						selectedRouteIpMask = ipTable.getNetmask(ndx);
						selectedRouteLocalIpAddr = ipTable.getIPaddr(ndx);
						selectedRouteLocalMacAddr = ipTable.getMacAddr(ndx);
					}
					if (ipTable.getInterface(ndx).equals(dInterface)) {
						defaultRouteIpMask = ipTable.getNetmask(ndx);
						defaultRouteLocalIpAddr = ipTable.getIPaddr(ndx);
						defaultRouteLocalMacAddr = ipTable.getMacAddr(ndx);
					}
				}
				long selectedRouterIpAddrAsLong = ip2long(selectedRouterIpAddr);
				long ipMaskAsLong = ip2long(selectedRouteIpMask);
				long ipMaskAsLong1 = ip2long(defaultRouterIpAddr);
				long ipMaskAsLong2 = ip2long(defaultRouteIpMask);
				long longSubnet = (selectedRouterIpAddrAsLong & ipMaskAsLong);
				long defaultSubnet = (ipMaskAsLong1 & ipMaskAsLong2);
				selectedRouteIpSubnet = long2ip(longSubnet);
				defaultRouteIpSubnet = long2ip(defaultSubnet);
				if (SHOW_DEBUG) {
					routingTable.printTable();
					ipTable.printTable();
					arpTable.printTable();
				}
				// When the router is cached, getMacAddr takes its table-lookup path and runs no
				// ping; otherwise the placeholder MAC is stored.
				if (arpTable.isInTable(ip2long(defaultRouterIpAddr))) {
					nativeNetInfo.setDefaultRouterMacAddr(getMacAddr(runTime, defaultRouterIpAddr, selectedRouterIpAddr, defaultRouterIpAddr, arpTable));
				} else {
					nativeNetInfo.setDefaultRouterMacAddr(nullMacAddr);
				}
				nativeNetInfo.setDefaultRouteLocalIpAddr(defaultRouteLocalIpAddr);
				nativeNetInfo.setDefaultRouteLocalMacAddr(defaultRouteLocalMacAddr);
				nativeNetInfo.setDefaultRouteIpSubnet(defaultRouteIpSubnet);
				nativeNetInfo.setDefaultRouteIpMask(defaultRouteIpMask);
				
				// The first three lookups pass the bit-string form to is6InTable; for dotted IPv4
				// text hexString2binaryString returns null, so is6InTable is false and the
				// placeholder is logged. The last three use the IPv4 lookup, and getMacAddr runs
				// only for cached addresses, so none of these lines pings.
				if (SHOW_DEBUG && logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, new StringBuilder(">>>>>>>> targetMacAddr = ").append(
							arpTable.is6InTable(hexString2binaryString(targetIpAddr)) ? getMacAddr(runTime, targetIpAddr, selectedRouterIpAddr, defaultRouterIpAddr, arpTable)
									: nullMacAddr).toString());

					logger.log(Level.INFO, new StringBuilder(">>>>>>>> selectedRouterMacAddr = ").append(
							arpTable.is6InTable(hexString2binaryString(selectedRouterIpAddr)) ? getMacAddr(runTime, selectedRouterIpAddr, selectedRouterIpAddr, defaultRouterIpAddr,
									arpTable) : nullMacAddr).toString());

					logger.log(Level.INFO, new StringBuilder(">>>>>>>> defaultRouterMacAddr = ").append(
							arpTable.is6InTable(hexString2binaryString(defaultRouterIpAddr)) ? getMacAddr(runTime, defaultRouterIpAddr, selectedRouterIpAddr, defaultRouterIpAddr, arpTable)
									: nullMacAddr).toString());
					
					logger.log(Level.INFO, new StringBuilder(">>>>>>>> targetMacAddr = ").append(
							arpTable.isInTable(ip2long(targetIpAddr)) ? getMacAddr(runTime, targetIpAddr, selectedRouterIpAddr, defaultRouterIpAddr, arpTable) : nullMacAddr).toString());

					logger.log(Level.INFO, new StringBuilder(">>>>>>>> selectedRouterMacAddr = ").append(
							arpTable.isInTable(ip2long(selectedRouterIpAddr)) ? getMacAddr(runTime, selectedRouterIpAddr, selectedRouterIpAddr, defaultRouterIpAddr, arpTable) : nullMacAddr)
							.toString());
					
					logger.log(Level.INFO, new StringBuilder(">>>>>>>> defaultRouterMacAddr = ").append(
							arpTable.isInTable(ip2long(defaultRouterIpAddr)) ? getMacAddr(runTime, defaultRouterIpAddr, selectedRouterIpAddr, defaultRouterIpAddr, arpTable) : nullMacAddr)
							.toString());
					
					logger.log(Level.INFO, new StringBuilder(">>>>>>>> selectedRouterIpAddr = ").append(selectedRouterIpAddr).toString());
					// ipAddrIsLocalHost reports whether a router address is one of this host's own
					// interface addresses.
					logger.log(Level.INFO, new StringBuilder(">>>>>>>> selectedRouterIsLocalHost ? ").append(ipAddrIsLocalHost(selectedRouterIpAddr, ipTable)).toString());
					logger.log(Level.INFO, new StringBuilder(">>>>>>>> defaultRouterIpAddr = ").append(defaultRouterIpAddr).toString());
					logger.log(Level.INFO, new StringBuilder(">>>>>>>> defaultRouterIsLocalHost ? ").append(ipAddrIsLocalHost(defaultRouterIpAddr, ipTable)).toString());
				}
            }
            else {
                //using DefaultRoute info based on local machine IP's
                String[] ipNetmacInfo = new String[3];
                // Slots of ipNetmacInfo: 0 is the address, 1 the prefix length as text, 2 the MAC.
                // All three are set together, only when an address is accepted.
                boolean addrFound = false;
                
                try {
                    // Runs with the inherited environment and is parsed by fixed token positions,
                    // so it depends on the ifconfig layout that has an "HWaddr" header line per
                    // interface.
                    Process proc = runTime.exec("/sbin/ifconfig");
                    BufferedReader buffReader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                    
                    String line = null;
                    
                    while((line = buffReader.readLine()) != null) {
                        //lets look at the macAddr
                        if (line.indexOf("HWaddr") > 0) {
                            // For a header like "eth0 Link encap:Ethernet HWaddr <mac>", the first
                            // token is the interface name and the fifth is the MAC.
                            StringTokenizer stoken = new StringTokenizer(line);
                            interfaceName = stoken.nextToken();
                            stoken.nextToken();
                            stoken.nextToken();
                            stoken.nextToken();
                            String macAddr = stoken.nextToken();
                            String line2 = null;
                            
                            // The inner loop shares the reader with the outer loop, so lines it
                            // consumes are not seen again by the outer loop; it runs until an
                            // address is accepted or the output ends.
                            while((line2 = buffReader.readLine()) != null) {
                                //line2 should be the IP address line
                                if (line2.indexOf("inet6") > 0) {
                                    
                                    String inet6Addr = null;
                                    
                                    // For a line like "inet6 addr: <addr>/64 Scope:Global", the
                                    // third token holds the address with its prefix length.
                                    stoken = new StringTokenizer(line2);
                                    stoken.nextToken();
                                    stoken.nextToken();
                                    
                                    inet6Addr = stoken.nextToken();
                                    
                                    // Removes a zone suffix such as "%eth0" before the address is
                                    // parsed.
                                    if (inet6Addr.indexOf("%") > 0) {                            
                                        inet6Addr = inet6Addr.split("%")[0];
                                    }
                                    
                                    String maskBits = null;
                                    
                                    // With no "/", maskBits stays null and no subnet is computed
                                    // later.
                                    if (inet6Addr.indexOf("/") > 0) {                                
                                        maskBits = inet6Addr.split("/")[1];
                                        inet6Addr = inet6Addr.split("/")[0];
                                    }
                                    
                                    // Parsing a literal needs no lookup;
                                    // Inet6Address.getHostAddress gives the full eight-group form
                                    // that the prefix tests and hexString2binaryString rely on.
                                    InetAddress inetAddress = InetAddress.getByName(inet6Addr);
                                    inet6Addr = inetAddress.getHostAddress();
                                    
                                    // Loopback, fe80 and fec0 addresses are skipped by text
                                    // prefix; the non-short-circuit "|" evaluates all three tests,
                                    // and continue moves on to the next line.
                                    if (inetAddress.isLoopbackAddress() | inet6Addr.toLowerCase().startsWith("fe80") | inet6Addr.toLowerCase().startsWith("fec0")) {
                                        //this is a loopback, link-local (in the fe80::/10 block) or site-local (in the fec0::/10 block) host addr
                                        //continue to the next inet6Addr
                                        continue;
                                    }
                                    else {
                                        ipNetmacInfo[0] = inet6Addr;
                                        ipNetmacInfo[1] = maskBits;
                                        ipNetmacInfo[2] = macAddr;
                                        addrFound = true;
                                    } 
                                }   
                                
                                if (addrFound) {
                                    //we've found the appropriate address
                                    break;
                                }
                            }
                        }
                        if (addrFound) {
                            //no need to continue to the next interface
                            break;
                        }
                    }
                    buffReader.close();
                }
                catch (IOException e) {
                    // A read failure leaves ipNetmacInfo either fully set or entirely null, since
                    // its slots are filled only together.
                    e.getStackTrace();
                }
                
                // If no address was found, all three slots stay null and no subnet is computed.
                defaultRouteLocalIpAddr = ipNetmacInfo[0];
                defaultRouteLocalMacAddr = ipNetmacInfo[2];
                defaultRouteIpMask = ipNetmacInfo[1];         
                // getNetworkID keeps the first prefix-length bits of the address and zeroes the
                // rest; e.g. with 64, the last four groups become zero.
                if (ipNetmacInfo[1] != null) {
                    defaultRouteIpSubnet = getNetworkID(ipNetmacInfo[0], ipNetmacInfo[1]);
                }
                
                //add these values to the ipTable and routingTable appropriately
                ipTable.addToTable(interfaceName + ":", ipNetmacInfo[0], ipNetmacInfo[1], ipNetmacInfo[2]);
                // The columns line up positionally with the routing table's parameters (prefix in
                // the gateway slot, MAC in the mask slot); neither table is read again in this
                // branch.
                routingTable.addToTable(ipNetmacInfo[0], ipNetmacInfo[1], ipNetmacInfo[2], interfaceName);
                
                //set nativeNetInfo
                nativeNetInfo.setDefaultRouteLocalIpAddr(defaultRouteLocalIpAddr);
                nativeNetInfo.setDefaultRouteLocalMacAddr(defaultRouteLocalMacAddr);
                nativeNetInfo.setDefaultRouteIpSubnet(defaultRouteIpSubnet);
                nativeNetInfo.setDefaultRouteIpMask(defaultRouteIpMask);
                
                // Only one local address is found for IPv6, so the selected route mirrors the
                // default route.
                selectedRouteLocalIpAddr = defaultRouteLocalIpAddr;
                selectedRouteLocalMacAddr = defaultRouteLocalMacAddr;
                selectedRouteIpSubnet = defaultRouteIpSubnet;
                selectedRouteIpMask = defaultRouteIpMask;       
            }
        }
        catch (UnknownHostException e) {
            // Only a failed lookup is caught here; runtime exceptions from the parsing steps leave
            // the constructor.
            logger.log(Level.WARNING, e.getMessage(), e);
        }

        // Runs for both branches, so it logs whichever values each branch managed to set.
        if (SHOW_DEBUG && logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, new StringBuilder(">>>>>>>> targetIpAddr = ").append(targetIpAddr).toString());         
            logger.log(Level.INFO, new StringBuilder(">>>>>>>> selectedRouteLocalIpAddr = ").append(selectedRouteLocalIpAddr).toString());
            logger.log(Level.INFO, new StringBuilder(">>>>>>>> selectedRouteLocalMacAddr = ").append(selectedRouteLocalMacAddr).toString());
            logger.log(Level.INFO, new StringBuilder(">>>>>>>> selectedRouteIpSubnet = ").append(selectedRouteIpSubnet).toString());
            logger.log(Level.INFO, new StringBuilder(">>>>>>>> selectedRouteIpMask = ").append(selectedRouteIpMask).toString());            
            logger.log(Level.INFO, new StringBuilder(">>>>>>>> defaultRouteLocalIpAddr = ").append(defaultRouteLocalIpAddr).toString());
            logger.log(Level.INFO, new StringBuilder(">>>>>>>> defaultRouteLocalMacAddr = ").append(defaultRouteLocalMacAddr).toString());
            logger.log(Level.INFO, new StringBuilder(">>>>>>>> defaultRouteIpSubnet = ").append(defaultRouteIpSubnet).toString());  
            logger.log(Level.INFO, new StringBuilder(">>>>>>>> defaultRouteIpMask = ").append(defaultRouteIpMask).toString());
        }   
        
    }

    /**
     * Computes the IPv6 network prefix of an address as text. maskBitLength must parse as an int
     * from 0 to 128, or parseInt or substring throws. If the address cannot be parsed, the
     * original text is used as given.
     */
    private static String getNetworkID(String ipAddredss, String maskBitLength) {
        String networkID = "";
        String hexMaskedAddress = "";
        String binaryMaskedAddress = "";
        String binaryUnmaskedHostID = "";


        try {
            InetAddress addr = InetAddress.getByName(ipAddredss);
            ipAddredss = addr.getHostAddress();
        } catch (UnknownHostException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
        // The binary form is 128 characters only for an eight-group address, which getHostAddress
        // above supplies.
        String binaryaddress = hexString2binaryString(ipAddredss);
        binaryMaskedAddress = binaryaddress.substring(0, Integer.parseInt(maskBitLength));


        binaryUnmaskedHostID = binaryaddress.substring(Integer.parseInt(maskBitLength), 128);
        // Turning every host bit to 0 leaves a string of the same length, so the rejoined string
        // is again 128 bits.
        binaryUnmaskedHostID = binaryUnmaskedHostID.replaceAll("1", "0");


        binaryMaskedAddress = binaryMaskedAddress + binaryUnmaskedHostID;
        hexMaskedAddress = binaryString2hexString(binaryMaskedAddress);
        networkID = hexMaskedAddress;
         
        return networkID;
    }

    /**
     * Expands colon-separated hex groups into a bit string, 16 bits per group; "fe80" gives
     * 1111111010000000 and "1" gives 0000000000000001. It returns null when any group is empty,
     * longer than four digits or not hex, so "::" shorthand and dotted IPv4 text both yield null.
     */
    private static String hexString2binaryString(String encoded) {
        String temp = "";
        String binary_encoded = "";
        int hexNum;
        int hexLen;
        String[] hexBlocks = encoded.split("\\:");
        for (int counter = 0; counter < hexBlocks.length; counter++) {
            temp = "";
            if (hexBlocks[counter] == null || hexBlocks[counter].length() > 4 || !hexBlocks[counter].matches("[0-9a-fA-F]+")) {
                return null;
            }
            for (int digit = 0; digit < hexBlocks[counter].length(); digit++) {
                hexNum = Integer.parseInt(hexBlocks[counter].substring(digit, digit + 1), 16);
                // Change from Hex to Binary String
                String zero = "0000";
                // Padding then keeping the last four characters gives each digit exactly 4 bits;
                // for 5, "0000101" becomes "0101".
                String binaryBlock = zero + Integer.toBinaryString(hexNum);
                // keep the last 4 bits of the padded block
                int blocklen = binaryBlock.length();
                binaryBlock = binaryBlock.substring(blocklen - 4);

                temp = temp + binaryBlock;
            }

            hexLen = temp.length();
            // Groups shorter than four digits are left-padded to 16 bits, so "ab" becomes eight
            // zeros followed by 10101011.
            if (hexLen < 16) {
                for (int i = 0; i < 16 - hexLen; i++) {
                    temp = "0" + temp;
                }
            }
            binary_encoded = binary_encoded + temp;
        }

        return binary_encoded;
    }

    /**
     * Reverses hexString2binaryString: every 4 bits become one hex digit, and a colon goes before
     * each later 16-bit group. Input that is null, empty or not a multiple of 8 bits returns null.
     */
    private static String binaryString2hexString(String binaryaddress) {
        int hexDigit = 0;
        int fourBitDigit = 0;
        StringBuffer buf = new StringBuffer();

        if (binaryaddress == null || binaryaddress.equals("") || binaryaddress.length() % 8 != 0) {
            return null;
        }
        for (int i = 0; i < binaryaddress.length(); i += 4) {
            hexDigit = 0;
            for (int j = 0; j < 4; j++) {
                fourBitDigit = Integer.parseInt(binaryaddress.substring(i + j, i + j + 1));
                // Bit j carries weight 2^(3-j), so "1010" gives 8 + 2 = 10, written as "a".
                hexDigit += fourBitDigit << (4 - j - 1);
            }
            if ((i % 16 == 0) && (i != 0)) {
                buf.append(":");
            }
            buf.append((Integer.toHexString(hexDigit)));
        }
        String hexADD = buf.toString();
        String IPv6Adress = "";
        try {
            // Reparsing normalises the text, e.g. dropping leading zeros in groups; if it fails,
            // the raw colon-separated hex is returned unchanged.
            IPv6Adress = InetAddress.getByName(hexADD).getHostAddress();
        } catch (UnknownHostException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            IPv6Adress = hexADD;
        }
        return IPv6Adress;
    }

    /**
     * Returns the MAC that the ARP table lists for the IPv4 address targetIpAddr, or null when no
     * row matches. When the address is not cached, it starts a ping and rereads /proc/net/arp into
     * the same table before searching again.
     */
    private String getMacAddr(Runtime runTime, String targetIpAddr, String selectedRouterIpAddr, String defaultRouterIpAddr,
            ArpTable arpTable) {
        String targetMacAddr = null;
        if (arpTable.isInTable(ip2long(targetIpAddr))) {
            for (int ndx = 0; ndx < arpTable.size(); ndx++) {
                // The loop does not stop at a match, so the last matching row supplies the MAC.
                if (arpTable.getIPaddr(ndx).equals(targetIpAddr)) {
                    targetMacAddr = arpTable.getMacAddr(ndx);
                }
            }
        }
        else {
            try {
                // Lets force the macAddr into the arp cache for the targetIP
                runTime.exec("ping -c 3 " + targetIpAddr, cmdEnv);
            }
            catch (IOException e) {        
                logger.log(Level.WARNING, e.getMessage(), e);
            }
            // getArpCache appends to the existing rows rather than replacing them, so a rescan can
            // add duplicate rows.
            getArpCache(arpTable);
            for (int ndx = 0; ndx < arpTable.size(); ndx++) {
                if (arpTable.getIPaddr(ndx).equals(targetIpAddr)) {
                    targetMacAddr = arpTable.getMacAddr(ndx);
                }
            }
        }
        return targetMacAddr;
    }

    /**
     * Compares ipAddr by exact text against each interface address in ipTable; either argument
     * being null gives false.
     */
    private boolean ipAddrIsLocalHost(String ipAddr, IpTable ipTable) {
        if (ipAddr == null || ipTable == null) {
            return false;
        }

        String ipTableIPAddr = null;
        for (int ndx = 0; ndx < ipTable.size(); ndx++) {
            ipTableIPAddr = ipTable.getIPaddr(ndx);

            if (ipAddr.equals(ipTableIPAddr)) {
                return true;
            }

        }
        return false;
    }
    
    private long ip2long(String ipAddr) {

        long rval = 0;
        if (ipAddr == null || ipAddr.trim().length() == 0) {
            return rval;
        }
        
        String temp = null;
        
        StringTokenizer tokens = new StringTokenizer(ipAddr,".");    
        for (int ndx =0; ndx<4; ++ndx) {        
            temp = tokens.nextToken();
            rval += (long) (new Integer(temp).intValue() % 256 * Math.pow(256, 3 - ndx));
        }
        return rval;

    }

    private String long2ip(long ip) {

        String rval = "";
        long temp = 0;
        for (int ndx = 1; ndx < 5; ++ndx) {
            temp = (long) (ip / Math.pow(256, 4 - ndx));
            ip -= temp * Math.pow(256, 4 - ndx);
            rval += temp + (ndx < 4 ? "." : "");
        }
        return rval;
    }

    protected static String convertNetmask(String maskBits) {
        
        String rval = maskBits;
        int bits = new Integer(maskBits);
        if ((bits <= 8) && (bits >= 0)) {
            rval = String.valueOf((0xff & ~(0xff >> bits))) + ".0.0.0";
        } else if ((bits > 8) && (bits <= 16)) {
            rval = "255." + String.valueOf((0xff & ~(0xff >> (bits - 8)))) + ".0.0";
        } else if ((bits > 16) && (bits <= 24)) {
            rval = "255.255." + String.valueOf((0xff & ~(0xff >> (bits - 16)))) + ".0";
        } else if ((bits > 24) && (bits <= 32)) {
            rval = "255.255.255." + String.valueOf((0xff & ~(0xff >> (bits - 24))));
        }
        return rval;
    }
    
    private int countBits(String ipAddr) {
        long bitFlag = ip2long(ipAddr);
        int bits = 0;
        while (bitFlag != 0) {
            if ((bitFlag & 1) == 1) {
                bits++;
            }
            bitFlag >>= 1;
        }
        return bits;
    }

    private void getRoutingTable(Runtime runTime, RoutingTable routingTable, IpTable ipTable) {
        BufferedReader buffReader = null;
        Process proc = null;
        String ipr = "/sbin/ip route";
        try {
            String line = null;
            proc = runTime.exec(ipr, cmdEnv);
            buffReader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            String destinationAddr = null;
            String gwAddr = null;
            String netmask = null;
            String interfaceName = null;
            String bitMask = null;
            StringTokenizer tokens = null;
            String firstToken = null;

            while ((line = buffReader.readLine()) != null) {

                tokens = new StringTokenizer(line);
                // A line with too few tokens makes nextToken throw NoSuchElementException, which
                // this method does not catch.
                firstToken = tokens.nextToken();

                if (firstToken.startsWith("default")) {
                    // Address Mask: 0.0.0.0
                    // Gateway: $3
                    tokens.nextToken(); // via
                    gwAddr = tokens.nextToken(); // N.N.N.N
                    tokens.nextToken(); // dev
                    interfaceName = tokens.nextToken();
                    routingTable.addToTable("0.0.0.0", gwAddr, "0.0.0.0", interfaceName + ":");
                } else {
                    StringTokenizer token = new StringTokenizer(firstToken, "/");
                    if (token.countTokens() == 2) {
                        destinationAddr = token.nextToken();
                        bitMask = token.nextToken();
                    } else {
                        destinationAddr = token.nextToken();
                        bitMask = "32";
                    }
                    netmask = convertNetmask(bitMask);

                    String secondToken = tokens.nextToken();
                    if (secondToken.compareTo("via") == 0) {
                        gwAddr = tokens.nextToken();
                        tokens.nextToken();
                        interfaceName = tokens.nextToken();
                        routingTable.addToTable(destinationAddr, gwAddr, netmask, interfaceName + ":");
                    }
                    else {
                        interfaceName = tokens.nextToken();

                        interfaceName += ":";

                        String subToken = tokens.nextToken();

                        if (subToken.startsWith("proto") || subToken.startsWith("dev")) {
                            continue;
                        }
                        if (tokens.hasMoreTokens()) {
                            tokens.nextToken();
                        }
                        if (tokens.hasMoreTokens()) {
                            tokens.nextToken();
                        }
                        if (tokens.hasMoreTokens()) {
                            gwAddr = tokens.nextToken();
                            // only accept tokens that look like a dotted address
                            int firstDot = gwAddr.indexOf('.');
                            if (firstDot < 0) {
                                gwAddr = null;
                            } else {
                                int nextDot = gwAddr.indexOf('.', firstDot + 1);
                                if (nextDot < 0)
                                    gwAddr = null;
                            }
                        }
                        if (gwAddr == null) {
                            gwAddr = "0.0.0.0";
                            for (int ndx = 0; ndx < ipTable.size(); ndx++) {
                                if (interfaceName.compareTo(ipTable.getInterface(ndx)) == 0) {
                                    gwAddr = ipTable.getIPaddr(ndx);
                                }
                            }
                        }

                        try {
                            routingTable.addToTable(destinationAddr, gwAddr, netmask, interfaceName);
                        } catch (Throwable e) {
                            // The failing route line is appended to the message so the unparsable
                            // output can be identified.
                            logger.log(Level.WARNING, e.getMessage()+":"+line, e);
                        }
                    }
                }
            }

            try {
                // Waiting happens only after all output is read, so the child cannot block on a
                // full pipe; a non-zero exit is logged and the routes parsed so far are kept.
                int exitVal = proc.waitFor();
                if (exitVal != 0) {
                	if (logger.isLoggable(Level.WARNING)) {
                		logger.log(Level.WARNING, "exit value = " + proc.exitValue());
                	}
                }
            } catch (InterruptedException e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
        finally {
            try {
                if (buffReader != null) {
                    buffReader.close();
                }
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * Appends one row per /proc/net/arp entry, keeping the IP address as written, the MAC and the
     * device; the header line is recognised only by having nine whitespace-separated tokens.
     */
    private void getArpCache(ArpTable arpTable) {

        File arpCache = new File("/proc/net/arp");
        String line = null;
        String IPaddr = null;
        String macAddr = null;
        String device = null;

        BufferedReader in = null;

        try {
            in = new BufferedReader(new FileReader(arpCache));
            while ((line = in.readLine()) != null) {
                StringTokenizer stoken = new StringTokenizer(line);
                if (stoken.countTokens() == 9) { // ignore the header line
                    continue;
                }
                IPaddr = stoken.nextToken();
                stoken.nextToken(); // hw type
                stoken.nextToken(); // flags
                // Data rows list IP, hardware type, flags, MAC, mask and device in that order.
                macAddr = stoken.nextToken();
                stoken.nextToken(); // mask
                device = stoken.nextToken();
                arpTable.addToTable(device, IPaddr, macAddr);
            }
        }
        catch (FileNotFoundException fnf) {
        	if (logger.isLoggable(Level.WARNING)) {
        		// A missing file logs a localized message with the file name and then the
        		// exception, leaving the table unchanged.
        		logger.log(Level.WARNING, Messages.LinuxNativeNetInfo_52+arpCache.getName());
        	}
            logger.log(Level.WARNING, fnf.getMessage(), fnf);
        }
        catch (IOException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * Adds one row per interface, keyed by display name plus ":" to match the routing table's
     * names. The MAC is built from unpadded lowercase hex bytes joined by ":", so a byte 0x0a
     * appears as "a".
     */
    private void getIpTable(IpTable ipTable) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                String ipAddr = "";
                String netmask = "";
                NetworkInterface nic = interfaces.nextElement();
                String displayName = nic.getDisplayName();
                byte[] hardwareAddress = nic.getHardwareAddress();
                String macAddr;
                if (hardwareAddress != null) {
                    StringBuffer buf = new StringBuffer();
                    for (int ndx = 0; ndx < hardwareAddress.length; ndx++) {
                        buf.append(Integer.toHexString(hardwareAddress[ndx] & 0xff));
                        if (ndx != hardwareAddress.length - 1) {
                            buf.append(":");
                        }
                    }
                    macAddr = buf.toString();
                } else {
                    macAddr = nullMacAddr;
                }
                // the last address of the interface is the one kept
                for (InterfaceAddress address : nic.getInterfaceAddresses()) {
                    String hostAddress = address.getAddress().getHostAddress();
                    if (hostAddress.contains("%")) {
                        hostAddress = hostAddress.substring(0, hostAddress.indexOf("%"));
                    }
                    ipAddr = hostAddress;
                    if (address.getAddress() instanceof Inet4Address) {
                        netmask = genSubnetMask((Inet4Address) address.getAddress(), address.getNetworkPrefixLength());
                    }
                    address.getBroadcast();
                }
                ipTable.addToTable(displayName + ":", ipAddr, netmask, macAddr);
            }
            return;
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts with only the sign bit set; each arithmetic right shift copies the sign bit, so
     * prefixLength - 1 shifts leave prefixLength high ones, e.g. 24 gives 255.255.255.0. For 0 or
     * 1 the loop does not run, giving 128.0.0.0.
     */
    private static String genSubnetMask(Inet4Address address, int prefixLength) {
        int mask = Integer.MIN_VALUE;
        // arithmetic shift fills the high bits with ones
        for (int ndx = prefixLength - 1; ndx > 0; ndx--) {
            mask >>= 1;
        }
        StringBuffer buf = new StringBuffer();
        // Shift binds tighter than "&", so each term takes one octet, from the highest byte down.
        buf.append(Integer.toString(mask >> 24 & 0xff));
        buf.append(".");
        buf.append(Integer.toString(mask >> 16 & 0xff));
        buf.append(".");
        buf.append(Integer.toString(mask >> 8 & 0xff));
        buf.append(".");
        buf.append(Integer.toString(mask & 0xff));
        return buf.toString();
    }
    
    /**
     * Rows of six strings: interface name, address, mask, MAC, then the numeric address and mask.
     * The numeric pair is a decimal long for IPv4 or a 128-character bit string for IPv6, and
     * becomes the text "null" when the IPv6 conversion fails.
     */
    public class IpTable {

        private final ArrayList<String[]> ipTable = new ArrayList<String[]>(8);

        public IpTable() {

        }

        public void addToTable(String interfaceName, String IPaddr, String netMask, String macAddr) {
            String[] nextLine = new String[6];
            nextLine[0] = interfaceName;
            nextLine[1] = IPaddr;
            nextLine[2] = netMask;
            nextLine[3] = macAddr;
            
            try
            {
                // Used only to tell IPv6 text from IPv4 text; if resolution fails, the row is
                // still added with both numeric slots null.
                InetAddress ipAddr = InetAddress.getByName(IPaddr);
                if (ipAddr instanceof Inet6Address)
                {
                    //handle ipv6s
                	nextLine[4] = LinuxNativeNetInfo.hexString2binaryString(IPaddr)+"";
                    nextLine[5] = LinuxNativeNetInfo.hexString2binaryString(netMask)+"";
                }
                else
                {
                    //handle ipv4s
                    nextLine[4] = ip2long(IPaddr) + "";
                    nextLine[5] = ip2long(netMask) + "";
                }
            }
            catch (UnknownHostException e)
            {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
            ipTable.add(nextLine);
        }

        public String getInterface(int ndx) {
            return ipTable.get(ndx)[0];
        }

        public String getMacAddr(int ndx) {
            return ipTable.get(ndx)[3];
        }

        public String getNetmask(int ndx) {
            return ipTable.get(ndx)[2];
        }

        public String getIPaddr(int ndx) {
            return ipTable.get(ndx)[1];
        }

        public int size() {
            return ipTable.size();
        }

        /**
         * Each cell is logged as its own WARNING record, so a row spans several log entries.
         */
        public void printTable() {
            for (int ndx = 0; ndx < ipTable.size(); ndx++) {
                for (int ndx1 = 0; ndx1 < 6; ndx1++) {
                	if (logger.isLoggable(Level.WARNING)) {
                		logger.log(Level.WARNING, ipTable.get(ndx)[ndx1] + "\t");
                	}
                }
                logger.log(Level.WARNING, "\n");
            }
            logger.log(Level.WARNING, "\n");
        }
    }

    /**
     * Rows of seven strings: destination, gateway, mask, interface, then numeric forms of
     * destination, gateway and mask. The getLong accessors parse slots 4–6 as decimal longs, which
     * only IPv4 rows hold.
     */
    private class RoutingTable {

        private final ArrayList<String[]> routingTable = new ArrayList<String[]>(50);

        public RoutingTable() {
        }

        public void addToTable(String address, String gateway, String netmask, String interfaceName) {
            String[] nextLine = new String[7];
            nextLine[0] = address;
            nextLine[1] = gateway;
            nextLine[2] = netmask;
            nextLine[3] = interfaceName;
            
            try
            {
                // The destination decides the format of all three numeric slots, so gateway and
                // mask are converted the same way as the destination.
                InetAddress ipAddr = InetAddress.getByName(address);
                if (ipAddr instanceof Inet6Address)
                {
                    //handle ipv6s
                	nextLine[4] = LinuxNativeNetInfo.hexString2binaryString(address)+"";
                    nextLine[5] = LinuxNativeNetInfo.hexString2binaryString(gateway)+"";
                    nextLine[6] = LinuxNativeNetInfo.hexString2binaryString(netmask)+"";
                }
                else
                {
                    //handle ipv4s
                    nextLine[4] = ip2long(address) + "";
                    nextLine[5] = ip2long(gateway) + "";
                    nextLine[6] = ip2long(netmask) + "";
                }
            }
            catch (UnknownHostException e)
            {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
            routingTable.add(nextLine);
        }

        public String getInterface(int ndx) {
            return routingTable.get(ndx)[3];
        }

        public String getNetmask(int ndx) {
            return routingTable.get(ndx)[2];
        }

        public String getGateway(int ndx) {
            return routingTable.get(ndx)[1];
        }

        public long getLongNetmask(int ndx) {
            return (new Long(routingTable.get(ndx)[6])).longValue();
        }

        public long getLongGateway(int ndx) {
            return (new Long(routingTable.get(ndx)[5])).longValue();
        }

        public long getLongIPaddr(int ndx) {
            return (new Long(routingTable.get(ndx)[4])).longValue();
        }

        public int size() {
            return routingTable.size();
        }

        public void printTable() {
            for (int ndx = 0; ndx < routingTable.size(); ndx++) {
                for (int ndx1 = 0; ndx1 < 7; ndx1++) {
                	if (logger.isLoggable(Level.INFO)) {
                		logger.log(Level.INFO, routingTable.get(ndx)[ndx1] + "\t");
                	}
                }
                logger.log(Level.INFO, "\n");
            }
            logger.log(Level.INFO, "\n");

        }
    }

    

    /**
     * Rows of device, IP text and MAC in /proc/net/arp order; rows are only ever appended.
     */
    private class ArpTable {
        private final ArrayList<String[]> arpTable = new ArrayList<String[]>(4);

        public ArpTable() {
        }

        public void addToTable(String deviceName, String IPaddr, String macAddr) {
            String[] nextLine = new String[3];
            nextLine[0] = deviceName;
            nextLine[1] = IPaddr;
            nextLine[2] = macAddr;
            arpTable.add(nextLine);
        }


        public String getMacAddr(int ndx) {
            return arpTable.get(ndx)[2];
        }

        public String getIPaddr(int ndx) {
            return arpTable.get(ndx)[1];
        }

        public boolean isInTable(long IPaddr) {
            for (int ndx = 0; ndx < arpTable.size(); ndx++) {
                if (long2ip(IPaddr).equals(getIPaddr(ndx))) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Compares the given text directly against the stored IP text; null never matches.
         */
        public boolean is6InTable(String IPaddr) {
            for (int ndx = 0; ndx < arpTable.size(); ndx++) {
                if (IPaddr != null && IPaddr.equals(getIPaddr(ndx))) {
                    return true;
                }
            }
            return false;
        }
        
        public int size() {
            return arpTable.size();
        }

        public void printTable() {
            for (int ndx = 0; ndx < arpTable.size(); ndx++) {
                for (int ndx1 = 0; ndx1 < 3; ndx1++) {
                	if (logger.isLoggable(Level.WARNING)) {
                		logger.log(Level.WARNING, arpTable.get(ndx)[ndx1] + "\t");
                	}
                }
                logger.log(Level.WARNING, "\n");
            }
            logger.log(Level.WARNING, "\n");

        }
    }

}
