/*
 * Collects the local address, MAC address, subnet and mask or prefix length of the network used to
 * reach a given remote host, and keeps them in instance fields that the getters return and the
 * setters overwrite. When the disableLocationCheck preference is off, a static block loads a
 * platform library for Windows or Mac/FreeBSD. The constructor holds the shared nativeSem lock,
 * calls the native init, and for IPv6 targets fills the fields itself by running OS commands
 * (netsh and ipv6 on Windows, ifconfig on Mac) and parsing their text output. Network IDs come
 * from turning an IPv6 address into a 128-character bit string, zeroing the bits past the prefix,
 * and turning it back into hex. Each getter returns a plugin property of the same name when one is
 * set, so a configured value overrides the detected one.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.location.strings.LogMessages;
import com.ibm.collaboration.realtime.location.strings.Messages;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.util.NetUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Wrapper class around the native code for detecting information about the
 * connected network.
 */
public class NativeNetInfo
{
	/***********************************************************************************
	 * Local function declarations
	 **********************************************************************************/
	private native void init(String pingIpAddress, boolean enableLogging);

	/************************************************************************************
	 * Class Variables
	 ***********************************************************************************/
	private String defaultRouteLocalIpAddr;

	private String defaultRouteLocalMacAddr;

	private String defaultRouterMacAddr;

	private String defaultRouteIpSubnet;

	private String defaultRouteIpMask;

	private String debugInfo;

	/**
	 * Set only by the static block after a library loads without error; while it is false the
	 * constructor makes no native call.
	 */
	private static boolean libraryLoaded = false;

	/**
	 * A single lock shared by all instances, so only one constructor at a time runs native init
	 * and the command parsing.
	 */
	private static Object nativeSem = new Object();
	
	/** Class logger */
	private static final Logger logger = Logger.getLogger(NativeNetInfo.class.getPackage().getName());

	/** Load the native code library */
	static {
		boolean disableLocationCheck = LocationPlugin.getDefault().getPrefAsBoolean("disableLocationCheck");
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "disableLocationCheck="+disableLocationCheck);
		}

		if (!disableLocationCheck) { 
			// getOSName is lower-cased, and indexOf(...) == 0 means the name starts with "win".
			if (getOSName().indexOf("win") == 0) {
				LocationPlugin.logger.info("Location Awareness Plugin: Loading Location Library for win");
				try {
					System.loadLibrary("NativeNetInfo");
					libraryLoaded = true;
				}
				catch (Error err) {
					logger.log(Level.INFO, Messages.NativeNetInfo_2);
					logger.log(Level.WARNING, err.getMessage(), err);
				}

			} else if (OSUtils.isMac() || OSUtils.isFreeBSD()) {
				try {
					System.loadLibrary("location");
					libraryLoaded = true;
				}
				catch (Error err) {
					logger.log(Level.INFO, Messages.NativeNetInfo_2);
					logger.log(Level.WARNING, err.getMessage(), err);
				}
			}
		}
	}

	/**
	 * Constructor taking a remote IP address as its parameter.
	 * 
	 * The remote IP address is generally the IP address of the server, and this
	 * is used in determining the current network location.
	 * 
	 */

	public NativeNetInfo(String targetRemoteIpAddress, boolean enableLogging) {
		
		String[] macInfo;
		
		if (enableLogging) {
			LocationPlugin.logger.info("NativeNetInfo[constructor]: targetIpAddr=" + targetRemoteIpAddress);
		}

		synchronized (nativeSem) {
			if (libraryLoaded) {
				if (getOSName().indexOf("win") == 0) {
						
					init(targetRemoteIpAddress, enableLogging);
					
					try {
						// A numeric literal is parsed without a lookup, and the address type
						// decides whether the IPv6 fields are filled here.
						InetAddress inadInetAddr = InetAddress.getByName(targetRemoteIpAddress);
						if (inadInetAddr instanceof Inet6Address) {
							String[] ipAddr = null;
							// Only the first entry returned by NetUtils.getIpAddresses(2) is used,
							// both as the local address and as the key for the routing-table and
							// interface lookups.
							ipAddr = NetUtils.getIpAddresses(2);
							String strIPv6LocalAddr = ipAddr[0];
							String[] strIPv6Info = getIPv6AddressAndNetworkID(strIPv6LocalAddr);
							defaultRouteLocalIpAddr = ipAddr[0];
							defaultRouteIpSubnet = strIPv6Info[0];
							defaultRouteIpMask = strIPv6Info[1];
							
							// The MAC lookup runs only when a local address was found; otherwise
							// defaultRouteLocalMacAddr keeps its previous value.
							if(defaultRouteLocalIpAddr != null) {
								defaultRouteLocalMacAddr = getIPv6PhysicalAddress(strIPv6LocalAddr);
							}
						}
					} catch (UnknownHostException e) {
						logger.log(Level.WARNING, e.getMessage(), e);
					}
				}
				else if (getOSName().indexOf("mac") == 0) {
					logger.log(Level.FINER, LogMessages.macBlockEntering);
					// look up the host of the default community server
					
					String strTargetRemoteIpAddress = null;
					CommunityService cs = null;
					
					try {
						// On Mac the caller's target is replaced by the host of the default
						// community. If the service lookup fails, the host stays null, and
						// getByName(null) resolves to the loopback address.
						cs = (CommunityService)ServiceHub.getService(CommunityService.SERVICE_TYPE);
						strTargetRemoteIpAddress = cs.getDefaultCommunity().getHost();
						
						if (logger.isLoggable(Level.FINER)) {
							logger.log(Level.FINER, NLS.bind(LogMessages.macBlockServerHost, strTargetRemoteIpAddress));
						}
					} catch (ServiceException e1) {
						logger.log(Level.WARNING, e1.getMessage(), e1);
					}
					
					try {
						InetAddress inadInetAddr = InetAddress.getByName(strTargetRemoteIpAddress);
						if (logger.isLoggable(Level.FINER)) {
							logger.log(Level.FINER, NLS.bind(LogMessages.macBlockGetByName, InetAddress.getByName(strTargetRemoteIpAddress)));
						}
					
						if (inadInetAddr instanceof Inet6Address) {
							logger.log(Level.FINER, LogMessages.macBlockIsIPv6);
							
							// The target passed to init depends on the family: an IPv6 server
							// keeps its own numeric address, while an IPv4 server is replaced by
							// the first local address from NetUtils.getIpAddresses(4).
							targetRemoteIpAddress = inadInetAddr.getHostAddress();
						} else {
							logger.log(Level.FINER, LogMessages.macBlockIsIPv4);
							
							String[] ipAddr = null;
							ipAddr = NetUtils.getIpAddresses(4);
							targetRemoteIpAddress = ipAddr[0];
						}
					} catch (UnknownHostException e) {
						logger.log(Level.WARNING, e.getMessage(), e);
					}
	
					init(targetRemoteIpAddress, enableLogging);

					
					try {
						InetAddress inadInetAddr = InetAddress.getByName(targetRemoteIpAddress);
						// Only an IPv6 target fills the fields from ifconfig output. getMacInfo
						// returns {address, prefix, MAC}, and getNetworkID derives the subnet from
						// the first two.
						if (inadInetAddr instanceof Inet6Address) {
							macInfo = getMacInfo();
							defaultRouteLocalIpAddr = macInfo[0];
							defaultRouteIpSubnet = getNetworkID(macInfo[0], macInfo[1]);
							defaultRouteIpMask = macInfo[1];
							
							if (macInfo[0] != null)
								defaultRouteLocalMacAddr = macInfo[2];
							
						}
					} catch (UnknownHostException e) {
						logger.log(Level.WARNING, e.getMessage(), e);
					}
				}
				
				else if (OSUtils.isFreeBSD()) {
					init(targetRemoteIpAddress, enableLogging);
				}
				
			}
			// This test sits outside the libraryLoaded check, so on Linux the helper is built
			// whether or not a library loaded; it is handed this instance.
			if (getOSName().indexOf("linux") == 0) {
				new LinuxNativeNetInfo(this, targetRemoteIpAddress, enableLogging);
			}
		}
	}
	
	/**
	 * Runs /sbin/ifconfig and returns {address, prefix token, MAC} for the first inet6 address
	 * that is not loopback, link-local (fe80) or site-local (fec0). Any entry not found stays
	 * null.
	 */
	public String[] getMacInfo() {
		String line;
		String macAddr = null;
		String cmd = "/sbin/ifconfig";
		Process process;
		String[] returnInfo = new String[3]; //ipAddress, netmask, macAddr
		
		try {
			process = Runtime.getRuntime().exec(cmd);
		 
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			
			while ((line = reader.readLine()) != null) {
				// A line that does not start with whitespace begins a new interface.
				if (line.length() > 0 && !Character.isWhitespace(line.charAt(0))) {
					// Clearing the MAC at each interface header keeps a MAC from an earlier
					// interface from being paired with this interface's address.
					macAddr = null;
				}
				// indexOf > 0 matches "ether" only past column 0, that is, on the indented detail
				// lines of an interface block.
				if (line.indexOf("ether") > 0) {
					StringTokenizer est = new StringTokenizer(line);
					est.nextToken(); // throw away
					macAddr = est.nextToken();
				}
				if (line.indexOf("inet6") > 0) {
					StringTokenizer st = new StringTokenizer(line);
					String ipv6 = "";
					String netmask6 = "";
				
					st.nextToken(); // throw away
					
					ipv6 = st.nextToken();
					
					// Sometimes this looks like: fe80::21d:ff:fe0f:711f%en2/64
					if (ipv6.indexOf("%") > 0) {
						// Removes the zone suffix, so "fe80::1%en0" becomes "fe80::1", which
						// getByName can parse.
						ipv6 = ipv6.split("%")[0];
					}
					
					// Parsing the literal and reading getHostAddress back gives the full,
					// uncompressed form, so the fe80/fec0 prefix tests see the first group written
					// out.
					InetAddress inadBroadcastAddr = InetAddress.getByName(ipv6);
					String target = inadBroadcastAddr.getHostAddress();
					if (!inadBroadcastAddr.isLoopbackAddress() && !target.toLowerCase().startsWith("fe80") && !target.toLowerCase().startsWith("fec0")) {
						returnInfo[0] = target;
					
						//get mask in hex
						st.nextToken(); //throw away.
						// This takes the fourth token of the line; for a line such as "inet6
						// 2001:db8::5 prefixlen 64" it gives "64".
						netmask6 = st.nextToken();
						returnInfo[1] = netmask6;
						
						// The MAC is the "ether" line of the same interface block, before or after this line.
						while (macAddr == null && (line = reader.readLine()) != null
								&& line.length() > 0 && Character.isWhitespace(line.charAt(0))) {
							if (line.indexOf("ether") > 0) {
								st = new StringTokenizer(line);
								st.nextToken(); // throw away
								macAddr = st.nextToken();
							}
						}
						returnInfo[2] = macAddr;
						// The first qualifying address ends the scan, so later interfaces are
						// ignored.
						break;
					}	
				}
			}
				
			
			reader.close();
		} catch (IOException e) {
			e.getStackTrace();
		}

		return returnInfo;
		
	}
	
	/* Get Network ID
	 * Reads the IPv6 routing table and derives the network ID and the prefix
	 * length that belong to the given local IPv6 address.
	 */
	public String[] getIPv6AddressAndNetworkID(String strIPv6LocalAddr)
	{
		Process proc;
		String line = "";
		String strNetworkAddress = null;

		// These defaults are returned only if no route row gets parsed. After that the array holds
		// whatever the last parsed row set.
		String[] strIPv6Info = new String[2];
			
		strIPv6Info[0] = "0:0:0:0:0:0:0:0";
		strIPv6Info[1] = "128";

		try {
			String strCommand = "cmd.exe /c netsh interface ipv6 show route"; 
			proc = Runtime.getRuntime().exec(strCommand);
			BufferedReader in = new BufferedReader (new InputStreamReader(proc.getInputStream()));
			while  ((line = in.readLine()) != null) { 
				// The dashed line ends the table header. The rows after it are read until a blank
				// line, and the outer break below means only the first table is examined.
				if(line.startsWith("-------")) {
					while((line = in.readLine()) != null) {
						
						if(line.equals(""))	{
							break;
						}
						boolean isDefaultFirstNetRule=false; //Set to true only if the default route of this row has a local gateway address
						StringTokenizer st = new StringTokenizer(line);
					
						st.nextToken();//throw away
						int tokenCount = 0;

						// Each pass skips one token. On the second pass the next token, the fourth
						// column, is read as "address/length", e.g. "2001:db8:1:2::/64" splits
						// into {"2001:db8:1:2::", "64"}.
						while (st.hasMoreTokens()) {
							st.nextToken();
							tokenCount++;
							if(tokenCount == 2) {
								strIPv6Info = st.nextToken().split("\\/");
								// A default route (::/0). Its gateway is read from the sixth
								// column, after the interface index.
								if((strIPv6Info[0].equals("::") || strIPv6Info[0].equals("0:0:0:0:0:0:0:0")) && (strIPv6Info[1].equals("0"))) {
									st.nextToken(); //Skip the interface index
									String strGatewayIPRawAddr = formatIPAddr(st.nextToken()); //Get the gateway's address
									// A gateway outside fe80/fec0 makes this row the answer: the
									// prefix length is taken to be 64, and the network is computed
									// from the local address.
									if(!strGatewayIPRawAddr.startsWith("fe80") && !strGatewayIPRawAddr.startsWith("fec0")) { //Verify that the gateway address is not local
										strIPv6Info[1] = "64";
										strNetworkAddress = formatIPAddr(getNetworkID(strIPv6LocalAddr, strIPv6Info[1]));
										strIPv6Info[0] = strNetworkAddress;
										break;
									}
									// A default route through a local gateway is marked, so the
									// match test below rejects it and the scan moves on to the
									// next row.
									isDefaultFirstNetRule = true;
								} else {
									// For any other prefix, the local address is masked with this
									// row's length, to be compared with the row's own prefix
									// address.
									strNetworkAddress = formatIPAddr(getNetworkID(strIPv6LocalAddr, strIPv6Info[1]));
									break;
								}
							}
						}
						// Accepts the row when the masked local address equals the row's prefix.
						// For example, local 2001:db8:1:2::5 masked with 64 gives
						// 2001:db8:1:2:0:0:0:0, which matches row 2001:db8:1:2::/64.
						if(!isDefaultFirstNetRule && strIPv6Info!= null && strNetworkAddress.equals(formatIPAddr(strIPv6Info[0]))) { //Compare the network address and subnet with the calculated versions
							strIPv6Info[0] = formatIPAddr(strIPv6Info[0]);
							break;
						}
					}
				break;
				}
			}
		in.close();
		} catch (IOException e) {
		}
		
		return strIPv6Info;
	}

	/**
	 * Runs "ipv6 if", remembers the latest link-layer address line, and stops at the preferred
	 * global address equal to the local one. The result is the last link-layer address seen before
	 * that line, or null if none was seen.
	 */
	public String getIPv6PhysicalAddress(String strIPv6LocalAddr){
		Process proc;
		String line = "";
		String strIPv6Info;
		String strphysicalAddr = null	;
		
		try {
			String strCommand = "cmd.exe /c ipv6 if";
			proc = Runtime.getRuntime().exec(strCommand);
			BufferedReader in = new BufferedReader (new InputStreamReader(proc.getInputStream()));
			while  ((line = in.readLine()) != null) { 
					if(line.indexOf("link-layer address:") > 0) {
						// Splitting on ':' and taking the second field keeps the text after the
						// first colon of the line.
						StringTokenizer st = new StringTokenizer(line,":");
						st.nextToken(); //throw away
						strphysicalAddr = new String(st.nextToken());
					} 
						
					if(line.indexOf("preferred global") > 0) {					
						StringTokenizer st = new StringTokenizer(line);
							
						st.nextToken(); //throw away			
						st.nextToken(); //throw away				
						// The address is the third whitespace token, with any trailing comma
						// removed before comparing.
						String strPhysicalGlobalAddr = st.nextToken();
						// The address may be followed by a comma
						if(strPhysicalGlobalAddr.endsWith(",")) {
							strPhysicalGlobalAddr = strPhysicalGlobalAddr.substring(0,strPhysicalGlobalAddr.length() - 1); //Remove the last character of the string
						}
						
						if(strPhysicalGlobalAddr != null) {	
							// Both sides go through formatIPAddr, so compressed and full spellings
							// of the same address compare equal.
							if(formatIPAddr(strPhysicalGlobalAddr).equals(formatIPAddr(strIPv6LocalAddr))) {
								break;
							}
						}
					} 
			}
				strIPv6Info = strphysicalAddr;
				
			in.close();

		} catch (IOException e) {
			// If the command cannot be run or read, an all-zero dash-separated MAC is returned.
			strIPv6Info = "00-00-00-00-00-00";
		}
		
		return strIPv6Info;
	}
	
	
	/**
	 * Normalises an address string to getHostAddress form, e.g. "::1" becomes "0:0:0:0:0:0:0:1".
	 * On failure it logs and returns null.
	 */
	public String formatIPAddr(String strIPAddr){
		String strIPv6PasAddr = null;				
		InetAddress inadIPv6LocalAddr;
		try {
			inadIPv6LocalAddr = InetAddress.getByName(strIPAddr);
			strIPv6PasAddr = inadIPv6LocalAddr.getHostAddress();
		} catch (UnknownHostException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		return strIPv6PasAddr;
		
	}
	
	/**
	 * Masks an IPv6 address with a prefix length, e.g. "2001:db8:1:2:3:4:5:6" with "64" gives
	 * "2001:db8:1:2:0:0:0:0". A null or empty length leaves the address unmasked.
	 */
	private static String getNetworkID(String strIP6Address, String strSubnetPrefixLength) {
		String strBinary = null;
		try {
			InetAddress inadIP = InetAddress.getByName(strIP6Address);
			// Normalising first matters because hexString2binaryString rejects empty groups, so a
			// compressed "::" form would yield null.
			strIP6Address = inadIP.getHostAddress();
		} catch (UnknownHostException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		strBinary = hexString2binaryString(strIP6Address);
		if (strSubnetPrefixLength != null && strSubnetPrefixLength.length()>0 ) {
			int prefixLength = Integer.parseInt(strSubnetPrefixLength);
			if (prefixLength >=0) {
				// The bit string must be 128 characters and the prefix length at most 128. A
				// negative length skips masking.
				strBinary = strBinary.substring(0, prefixLength) + strBinary.substring(prefixLength, 128).replaceAll("1", "0");
			}
		}
		return binaryString2hexString(strBinary);
	}

	/**
	 * Turns each ':'-separated group of one to four hex digits into 16 bits, e.g. "db8" becomes
	 * 1101 1011 1000, padded to 0000110110111000. Any other group makes the whole result null.
	 */
	private static String hexString2binaryString(String hexString) {
		String bString="";
		String[] hexParts = hexString.split("\\:");
		for (String hexPart : hexParts) {
			String binaryString = "";
			if ((hexPart != null) && (hexPart.length() <= 4) && (hexPart.matches("[0-9a-fA-F]+"))) {
				for (int i=0; i<hexPart.length(); i++) {
					String parsedHexString = hexPart.substring(i, i+1);
					String binaryNum = Integer.toBinaryString(Integer.parseInt(parsedHexString, 16));
			
					binaryNum = "0000" + binaryNum;
					binaryNum = binaryNum.substring(binaryNum.length() - 4);
					binaryString = binaryString + binaryNum;
				}
			// this is for the case where the leading 0's have been removed. Padding out.
			if (binaryString.length() < 16) {
				String padding = "";
				for (int padCount=0; padCount < (16 -binaryString.length()); padCount++)
					padding = padding + "0";
				binaryString = padding + binaryString;
			}
			
			} else {
				return null;
			}
			bString = bString + binaryString;
		}
		
		return bString;
	}

	/**
	 * Returns null for a null or empty input, or for a length that is not a multiple of 8.
	 */
	private static String binaryString2hexString(String strbin)
	{
		String nibs = null;
		long result;
		int b, n, i;

		if(strbin == null || strbin.equals("") || (strbin.length() % 8 != 0))
			return null;
		nibs = "";
		for(n=0; n<strbin.length(); n+=4)
		{
			result = 0;
			for(i=0; i<4; ++i)
			{
				b = Integer.parseInt(strbin.substring(n+i, n+i+1));
				// Bits within a nibble weigh 8, 4, 2 and 1, so "1101" gives 13, written "d".
				result += b << (4-i-1);
			}
			
			// A colon goes before every 16th bit except the first, giving eight groups of four
			// digits for a 128-bit input.
			if ((n % 16 == 0) && (n != 0)) {
				nibs += ":";
			}
			nibs += Integer.toHexString((int)result);
		}
		try {
			// The group text such as "0db8" is reparsed so that the output uses getHostAddress
			// form ("db8").
			nibs = InetAddress.getByName(nibs).getHostAddress();
		} catch (UnknownHostException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		return nibs;
	}
	
	/***********************************************************************************
	 * Methods for getting 
	 ***********************************************************************************/

	public String getDefaultRouteLocalIpAddr() {
		
		// Each getter checks the plugin property of the same name first and falls back to the
		// detected value only when that property is absent.
		String value = LocationPlugin.getDefault().getProperty("defaultRouteLocalIpAddr");
		return (value != null) ? value : defaultRouteLocalIpAddr;
	}

	public String getDefaultRouteLocalMacAddr() {
		
		String value = LocationPlugin.getDefault().getProperty("defaultRouteLocalMacAddr");
		return (value != null) ? value : defaultRouteLocalMacAddr;
	}

	public String getDefaultRouterMacAddr() {
		
		String value = LocationPlugin.getDefault().getProperty("defaultRouterMacAddr");
		return (value != null) ? value : defaultRouterMacAddr;
	}

	public String getDefaultRouteIpSubnet() {
		
		String value = LocationPlugin.getDefault().getProperty("defaultRouteIpSubnet");
		return (value != null) ? value : defaultRouteIpSubnet;
	}

	public String getDefaultRouteIpMask() {
		
		String value = LocationPlugin.getDefault().getProperty("defaultRouteIpMask");
		return (value != null) ? value : defaultRouteIpMask;
	}
	public String getDebugInfo() {
		return debugInfo;
	}
	
	
	/***********************************************************************************
	 * Setup methods
	 ***********************************************************************************/

	public void setDefaultRouteIpMask(String defaultRouteIpMask) {
		this.defaultRouteIpMask = defaultRouteIpMask;
	}

	public void setDefaultRouteIpSubnet(String defaultRouteIpSubnet) {
		this.defaultRouteIpSubnet = defaultRouteIpSubnet;
	}

	public void setDefaultRouteLocalIpAddr(String defaultRouteLocalIpAddr) {
		this.defaultRouteLocalIpAddr = defaultRouteLocalIpAddr;
	}

	public void setDefaultRouteLocalMacAddr(String defaultRouteLocalMacAddr) {
		this.defaultRouteLocalMacAddr = defaultRouteLocalMacAddr;
	}

	public void setDefaultRouterMacAddr(String defaultRouterMacAddr) {
		this.defaultRouterMacAddr = defaultRouterMacAddr;
	}

	/**
	 * Static method to determine OS name
	 * @return the lower-case OS name
	 */
	public static String getOSName() {
		// Lower-casing makes the "win", "mac" and "linux" prefix tests in this class
		// case-insensitive.
		return System.getProperty("os.name").toLowerCase();
	}
}
