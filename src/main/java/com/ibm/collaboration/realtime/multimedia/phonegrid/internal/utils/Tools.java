package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.util.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Constants;

public class Tools {

	public static final Logger logger = Logger.getLogger(Tools.class.getPackage().getName());

	public static final int TYPE_IPv6 = 2;
	public static final int TYPE_IPv4 = 4;
	
	private static Random rad = new Random();
	/**
	 * Once set to true, this stays true for the life of the instance, even when later tests are
	 * IPv4 or fail to resolve.
	 */
	private boolean isIPv6 = false;

	private static int osType = -1;

	/**
	 * Returns 1 on Linux or Windows CE, otherwise 0.
	 * @Return int
	 */
	public static int getOSTypeAuto() {
		// The result is computed once and cached in a static field.
		if (osType == -1) {
			String str = System.getProperties().get("os.name").toString();//读系统属性
			if (str != null && str.equalsIgnoreCase("windows ce"))//windows
				osType = 1;
			else if (str != null && str.equalsIgnoreCase("Linux"))//linux
				osType = 1;
			else
				osType = 0;
		}
		return osType;
	}

	/**
	 * @return Random ID
	 */
	public static String getRandomId() {
		return String.valueOf(Math.abs(rad.nextLong()));
	}

	/**
	 * @return random int
	 */
	public static int getRandomInt() {
		return rad.nextInt();
	}

	/**
	 * @return random positive short
	 */
	public static short getRandomPositiveShort() {
		short retValue = 0;
		// nextInt(0x8000) yields 0..32767. Rejecting 0 leaves the range 1..32767.
		while (retValue == 0)
			retValue = (short) rad.nextInt(0x8000);
		return retValue;
	}

	/**
	 * @return random possitive long
	 */
	public static long getRandomPositiveLong() {
		return Math.abs(rad.nextLong());
	}

	/**
	 * @return random possitive int
	 */
	public static int getRandomPositiveInt() {
		return Math.abs(rad.nextInt(0x7fffffff));
	}

	/**
	 * @param entry to get the tokens
	 * @return tokens
	 */
	public static String[] getTokens(String entry) {
		// The split is on whitespace, and an empty or blank entry gives an empty array.
		StringTokenizer tokens = new StringTokenizer(entry);
		String[] retValue = new String[tokens.countTokens()];
		int cont = 0;
		while (tokens.hasMoreTokens())
			retValue[cont++] = tokens.nextToken().trim();
		return retValue;
	}

	/**
	 * @return the trimmed string, or an empty string for null
	 */
	public static String checkNull(Object cadena) {
		if (cadena == null)
			return "";
		else
			return ((String) cadena).trim();
	}

	/**
	 * Generic Sorting Vector
	 * 
	 * @param object nominal vector with which the object
	 * @param clazz you nominal class that you want to sort
	 * @param method nominal method of the collected object
	 * @param order true for ascending
	 */
	public static void sortVectorDirectly(Vector object, Class clazz, String method, boolean order) {
		try {
			final boolean ascending = order;
			// The named method must be public and take no arguments. Its return type must have a
			// compareTo accepting its own class.
			final Method comparable = clazz.getMethod(method, null);
			Collections.sort(object, new Comparator() {
				@Override
				public int compare(Object arg0, Object arg1) {
					int sign;
					if (!ascending)
						sign = -1;
					else
						sign = 1;
					int result = 0;
					try {
						Object return0 = comparable.invoke(arg0, null);
						Class parameter = return0.getClass();
						Class[] parameter1 = { parameter };
						// The result of compareTo is negated for descending order.
						result = sign * ((Integer) return0.getClass().getMethod("compareTo", parameter1).invoke(return0, comparable.invoke(arg1, null)));
					}
					catch (Exception e) {
						// If reflection fails, the pair compares as 0.
						if (logger.isLoggable(Level.SEVERE)) {
							logger.log(Level.SEVERE, e.getMessage(), e);
						}
					}
					return result;
				}
			});
		}
		catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

	}

	/**
	 * Parse identifiers
	 * 
	 * @param ids identifiers as String
	 * @return array of String IDs
	 */
	public static String[] parseIDs(String ids) {
		// Commas and spaces are both delimiters and empty tokens are dropped, so "a, b,,c" gives
		// [a, b, c].
		StringTokenizer tokens = new StringTokenizer(ids, ", ");
		String[] retValue = new String[tokens.countTokens()];
		int counter = 0;
		while (tokens.hasMoreTokens()) {
			retValue[counter++] = tokens.nextToken();
		}
		return retValue;
	}

	/**
	 * @param hostname Machine Name
	 * @return machine IP
	 */
	public static String getIPFromHostname(String hostname) {
		String retValue = null;
		try {
			// Returns null if the name cannot be resolved, after logging the error.
			InetAddress address = InetAddress.getByName(hostname);
			retValue = address.getHostAddress();
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.Tools_1, hostname, retValue));
			}
		}
		catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		return retValue;
	}

	/**
	 * Returns the duration in minutes and seconds
	 * 
	 * @param seconds time in seconds
	 * @return Returns the duration in minutes and seconds
	 */
	public static String formatTime(int seconds) {
		String retValue;
		if (seconds >= 60) {
			// For example, 125 gives "2 minutes 5 seconds".
			retValue = (seconds / 60) + " minutes " + (seconds - (60 * (seconds / 60))) + " seconds";
		}
		else {
			retValue = (seconds) + " seconds";
		}
		return retValue;
	}

	/**
	 * Format Bandwidth as Mbps or Kbps
	 * 
	 * @param bandwidthBPS
	 * @return Bandwidth
	 */
	public static String formatBandwidthBitPerSecond(String bandwidthBPS) {
		String retValue;
		// The input is bits per second and is cut down to whole Kbps. For example, "1500000"
		// becomes 1500 and gives "1.500 Mbps", and "2000000" gives "2 Mbps".
		int bandwidth = Integer.parseInt(bandwidthBPS) / 1000;
		if (bandwidth >= 1000) {
			String parteEntera = ".";
			// The remainder is zero-padded to three digits, so 1050 Kbps becomes "1.050 Mbps".
			parteEntera = parteEntera + String.format("%03d", bandwidth - 1000 * (bandwidth / 1000));
			if (parteEntera.equals(".000")) {
				parteEntera = "";
			}
			retValue = (bandwidth / 1000) + parteEntera + " Mbps";
		}
		else {
			retValue = (bandwidth) + " Kbps";
		}
		return retValue;
	}

	/**
	 * Closes Input
	 * 
	 * @param is Input as {@link InputStream}
	 */
	public static void close(InputStream is) {
		if (is != null) {
			try {
				is.close();
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Closes Output
	 * 
	 * @param os
	 */
	public static void close(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Convert an arrayByte object into String format in hexadecimal.
	 * 
	 * @param b Byte array
	 * @return String with a Byte array in hexadecimal
	 */
	public static String toHexString(byte[] b) {
		// Two hex characters are written per byte.
		StringBuffer sb = new StringBuffer(b.length << 1);
		for (int i = 0; i < b.length; i++) {
			// The mask turns a negative byte into 0..255 before it is formatted.
			String temp = Integer.toHexString(0xFF & b[i]);
			if (temp.length() == 1) {
				// Single-digit values are padded, so 0x0A becomes "0A".
				temp = '0' + temp;
			}
			sb.append(temp);
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * Tests if the given string looks like an IPv6 address
	 * 
	 * @param test the test string
	 * @return is IPv6
	 */
	public boolean getIPType(String test) {
		try {
			InetAddress address = InetAddress.getByName(test);
			if (address instanceof Inet6Address) {
				isIPv6 = true;
			}
		}
		catch (UnknownHostException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		// When the name cannot be resolved, the result of earlier calls is returned.
		return isIPv6;
	}

	/**
	 * detect network
	 * 
	 * @return IPv4 and IPv6 addresses
	 */
	public static Vector getIpAddresses() {
		return getIpAddresses(TYPE_IPv4 | TYPE_IPv6);
	}

	/**
	 * @param flags
	 * @return IP addresses
	 */
	public static Vector getIpAddresses(int flags) {
		Vector sAddrs = new Vector();
		boolean local = false;
		try {
			Enumeration nets = NetworkInterface.getNetworkInterfaces();
			while (nets.hasMoreElements()) {
				NetworkInterface nif = (NetworkInterface) nets.nextElement();
				Enumeration ips = nif.getInetAddresses();
				while (ips.hasMoreElements()) {
					InetAddress ip = (InetAddress) ips.nextElement();
					if (ip instanceof Inet6Address && (flags & Tools.TYPE_IPv6) != 0) {
						// Each IPv6 address on an interface adds the whole list returned by
						// NetUtils, not just this address.
						String[] adressToAdd = NetUtils.getIpAddresses(Tools.TYPE_IPv6);
						for (int j = 0; j < adressToAdd.length; j++) {
							sAddrs.add(adressToAdd[j]);
						}
					}
					else if (ip instanceof Inet4Address && (flags & Tools.TYPE_IPv4) != 0) {
						// Loopback addresses and addresses starting with "255." or "0." are
						// skipped.
						if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf("255.") != 0 && ip.getHostAddress().indexOf("0.") != 0) {
							if (!ip.getHostAddress().startsWith("169.254")) {
								if (logger.isLoggable(Level.FINE)) {
									logger.log(Level.FINE, LogMessages.Tools_9 + ip.getHostAddress());
								}
								if (Client.isPrivateNetwork(ip.getHostAddress()) && logger.isLoggable(Level.FINE)) {
									logger.log(Level.FINE, LogMessages.Tools_10 + ip.getHostAddress());
								}
								// Addresses with these prefixes are appended. Any other address
								// goes to the front, unless a private address has already been
								// seen and this one is not private. In that case it is appended.
								if (ip.getHostAddress().indexOf("192.168") == 0 || ip.getHostAddress().indexOf("10.0") == 0 || ip.getHostAddress().indexOf("172.16") == 0) {
									sAddrs.add(ip.getHostAddress());
								}
								else {
									if (!Client.isPrivateNetwork(ip.getHostAddress()) && local) {
										sAddrs.add(ip.getHostAddress());
									}
									else {
										sAddrs.add(0, ip.getHostAddress());
									}
								}
								// Once any private address is seen, later non-private addresses
								// are appended rather than put first.
								if (Client.isPrivateNetwork(ip.getHostAddress())) {
									local = true;
								}
							}
						}
					}
				}
			}
		}
		catch (Throwable e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		return sAddrs;
	}

	/**
	 * Verify the operation system is windows
	 * 
	 * @return boolean
	 */
	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().indexOf("win") != -1;
	}

	/**
	 * Verify the operation system is linux
	 * 
	 * @return boolean
	 */
	public static boolean isLinux() {
		return System.getProperty("os.name").toLowerCase().indexOf("linux") != -1;
	}

	/**
	 * Verify the operation system is mac
	 * 
	 * @return boolean true if the operating system is mac
	 */
	public static boolean isMac() {
		return System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;
	}

	/**
	 * @param sipAddress SIP address, example myname&lt;sip:2100@host&gt;
	 * @param group group ID
	 * @return group ID from SIP Address
	 */
	private static String getFieldFromSIPAddress(String sipAddress, int group) {
		// Group 3 is the user part of the sip URI. For example, "myname<sip:2100@host>" gives
		// "2100".
		Pattern p = Pattern.compile("([\\w|\\s]+)?(?:\"[\\w|\\s]+\")?([\\w|\\s]+)?<sip:(\\w+)@([\\w|.]+)>");
		Matcher m = p.matcher(sipAddress);
		// Input that does not match the pattern gives "Unknown".
		String number = "Unknown";
		if (m.matches()) {
			number = m.group(group);
		}
		return number;
	}

	/**
	 * @param sipAddress SIP address, example myname&lt;sip:2100@host&gt;
	 * @return Phone number from SIP Address
	 */

	public static String getNumberFromSIPAddress(String sipAddress) {
		return Tools.getFieldFromSIPAddress(sipAddress, 3);
	}

	/**
	 * @param args
	 */
	public static void main(String args[]) {
		String sipTest = "null Phonegrid<sip:5550100@203.0.113.9>";
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, getIDFromSIPAddress(sipTest));
		}
	}

	/**
	 * @param sipAddress user SIP address
	 * @return sip address
	 */
	public static String getIDFromSIPAddress(String sipAddress) {
		Pattern p = Pattern.compile("([\\w|\\s|@|\\.]+)?(?:[\"]?)([\\w|\\s|@|\\.]+)?(?:[\"]?)([\\w|\\s]+)?<sip:(\\w+)@([\\w|.]+)>");
		// Input that does not match the pattern is returned unchanged.
		String number = sipAddress;
		Matcher m = p.matcher(sipAddress);
		if (m.matches()) {
			// Group 2 is preferred, then 1, then 3, then the sip user part.
			if (m.group(2) != null) {
				number = m.group(2);
			}
			else if (m.group(1) != null) {
				number = m.group(1);
			}
			else if (m.group(3) != null) {
				number = m.group(3);
			}
			else if (m.group(4) != null) {
				number = m.group(4);
			}
		}
		return number;
	}

	/**
	 * @return the plugin version
	 */
	public static String getVersion() {
		String version = null;
		// The result is null when the plugin has no bundle.
		if (PhonegridPlugin.getDefault().getBundle() != null) {
			version = (String) PhonegridPlugin.getDefault().getBundle().getHeaders().get(Constants.BUNDLE_VERSION);
		}
		return version;
	}

	/**
	 * @param wavFileName wave file name
	 * @return duration
	 */
	public static long getWavFileDuration(String wavFileName) {
		long duration = 0;
		FileInputStream fis = null;
		long AvgBytesPerSec = -1L;
		long dataChunkSize = -1L;
		try {
			fis = new FileInputStream(wavFileName);
			byte byteBuffer[] = new byte[1024];
			// Only the first 64 bytes are read, so the "fmt " and "data" tags must start early
			// enough in the header to be found.
			int bytesRead = fis.read(byteBuffer, 0, 64);
			for (int offset = 0; offset < bytesRead - 8; offset++) {
				if (byteBuffer[offset] == 'f' && byteBuffer[offset + 1] == 'm' && byteBuffer[offset + 2] == 't' && byteBuffer[offset + 3] == ' ') {
					int p = offset + 4 + 12;
					// The byte rate is read little-endian, 16 bytes after the start of the "fmt "
					// tag. For example, bytes 80 3E 00 00 give 16000 bytes per second.
					AvgBytesPerSec = ((0xFF & byteBuffer[p + 3]) * 256 * 256 * 256 + (0xFF & byteBuffer[p + 2]) * 256 * 256 + (0xFF & byteBuffer[p + 1]) * 256 + (0xFF & byteBuffer[p + 0]));
				}
			}
			for (int offset = 0; offset < bytesRead - 8; offset++) {
				if (byteBuffer[offset] == 'd' && byteBuffer[offset + 1] == 'a' && byteBuffer[offset + 2] == 't' && byteBuffer[offset + 3] == 'a') {
					int p = offset + 4;
					// This is the little-endian size field that follows the "data" tag.
					dataChunkSize = ((0xFF & byteBuffer[p + 3]) * 256 * 256 * 256 + (0xFF & byteBuffer[p + 2]) * 256 * 256 + (0xFF & byteBuffer[p + 1]) * 256 + (0xFF & byteBuffer[p + 0]));
				}
			}
		}
		catch (FileNotFoundException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		catch (IOException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				}
				catch (IOException e) {
				}
			}
		}
		// If no "fmt " chunk was found, the method returns 0.
		if (AvgBytesPerSec != -1) {
			// If there is no usable data size, the whole file length is used instead, header
			// included.
			if (dataChunkSize <= 0) {
				dataChunkSize = new File(wavFileName).length();
			}
			// Integer division truncates to whole seconds before the conversion to milliseconds.
			// For example, 480000 / 16000 = 30, which returns 30000.
			duration = (dataChunkSize / AvgBytesPerSec);
		}
		return duration * (1000);
	}
}
