/*
 * Holds one snapshot of a network location (client IP, MAC, netmask and subnet ID) so that
 * snapshots can be compared to spot a change of network and checked for completeness. Equality is
 * null-safe field by field, and MAC addresses compare without regard to case, which hashCode
 * mirrors by lower-casing the MAC before hashing.
 */
package com.ibm.collaboration.realtime.locationawareness;

import java.io.Serializable;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetLocation implements Serializable {
	private static final Logger logger = Logger.getLogger(NetLocation.class.getName());
	
	/**
	 * IP Address of the client host
	 */
	private String ipAddress;

	/**
	 * MAC Address of the client host
	 */
	private String macAddr;

	/**
	 * Network mask of the current network subnet
	 */
	private String netmask;

	/**
	 * Subnet ID of the current subnet network
	 */
	private String subnetID;

	/**
	 * Constructor
	 */
	public NetLocation(String strIpAddress, String strMacAddr, String strNetmask, String strSubnetID) {
		super();
		this.ipAddress = strIpAddress;
		this.macAddr = strMacAddr;
		this.netmask = strNetmask;
		this.subnetID = strSubnetID;
	}

	
	/**
	 * An IPv6 address needs a non-empty address other than "::", a mask other than "0", and a MAC
	 * that is not all zeros; the subnet is not checked. Any other address, or an address that
	 * fails to parse, must pass the IPv4 rules for all four fields.
	 */
	boolean isValidNetwork() {
		try {
			// A non-numeric address triggers a name lookup here, and a failed lookup falls through
			// to the IPv4 checks.
			InetAddress addr = InetAddress.getByName(ipAddress);
			
			if (addr instanceof Inet6Address) {
				if ( ipAddress != null && ipAddress.length() != 0 && !ipAddress.equals("::")
						&& netmask != null && netmask.length() != 0 && !netmask.equals("0")
						&& macAddr != null && macAddr.length() != 0 && !macAddr.equals("00:00:00:00:00:00") 
					) {
					return true;
				} else {
					return false;
				}
			}
			
		} catch (UnknownHostException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		
		if ( ipAddress != null && ipAddress.length() != 0 && !ipAddress.equals("0.0.0.0")
			&& netmask != null && netmask.length() != 0 && !netmask.equals("0.0.0.0")
			&& subnetID != null && subnetID.length() != 0 && !subnetID.equals("0.0.0.0")
			&& macAddr != null && macAddr.length() != 0 && !macAddr.equals("00:00:00:00:00:00") 
		) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return Returns ipAddress.
	 */
	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * @return Returns macAddr.
	 */
	public String getMacAddr() {
		return macAddr;
	}

	/**
	 * @param strMacAddr
	 *            macAddr to set.
	 */
	public void setMacAddr(String strMacAddr) {
		this.macAddr = strMacAddr;
	}

	/**
	 * @return Returns netmask.
	 */
	public String getNetmask() {
		return netmask;
	}

	/**
	 * @return Returns subnetID.
	 */
	public String getSubnetID() {
		return subnetID;
	}

	/**
	 * @param strSubnetID
	 *            subnetID to set.
	 */
	public void setSubnetID(String strSubnetID) {
		this.subnetID = strSubnetID;
	}

	/**
	 * Two null fields count as equal and a null paired with a non-null value does not. Only this
	 * instance's monitor is held, not the other's.
	 */
	public synchronized boolean equals(Object objNetLoc) {
		if (!(objNetLoc instanceof NetLocation))
			return false;
		NetLocation anNetLoc = (NetLocation) objNetLoc;

		if (this == objNetLoc)
			return true;

		return !((ipAddress == null && anNetLoc.getIpAddress() != null) || (ipAddress != null && anNetLoc.getIpAddress() == null) || (ipAddress != null && anNetLoc.getIpAddress() != null && !ipAddress.equals(anNetLoc
				.getIpAddress())))
				&& !(macAddr == null && anNetLoc.getMacAddr() != null || macAddr != null && anNetLoc.getMacAddr() == null || macAddr != null && anNetLoc.getMacAddr() != null
						&& !macAddr.equalsIgnoreCase(anNetLoc.getMacAddr()))
				&& !(netmask == null && anNetLoc.getNetmask() != null || netmask != null && anNetLoc.getNetmask() == null || netmask != null && anNetLoc.getNetmask() != null
						&& !netmask.equals(anNetLoc.getNetmask()))
				&& !(subnetID == null && anNetLoc.getSubnetID() != null || subnetID != null && anNetLoc.getSubnetID() == null || subnetID != null && anNetLoc.getSubnetID() != null
						&& !subnetID.equals(anNetLoc.getSubnetID()));
	}

	/**
	 * Sums the field hashes. Lower-casing the MAC keeps equal objects, whose MACs differ only in
	 * case, at the same hash.
	 */
	public synchronized int hashCode() {
		int result = 1;

		if (getIpAddress() != null)
			result += getIpAddress().hashCode();
		if (getMacAddr() != null)
			result += getMacAddr().toLowerCase().hashCode();
		if (getNetmask() != null)
			result += getNetmask().hashCode();
		if (getSubnetID() != null)
			result += getSubnetID().hashCode();

		return result;
	}

	public String toString() {
		return "[IP Address: " + ipAddress + ", MAC Address: " + macAddr + ", Subnet Mask: " + netmask + ", Subnet ID: "
				+ subnetID + "]";
	}
}
