/*
 * Holds a conference's settings (id, caller limit, owner and private flags, mixer port and mixer
 * addresses) and converts them to and from one space-separated string. getPolicyAsString writes
 * the fields in the order the string constructor reads them, so each can rebuild the other.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Policy class used internally to provide config values to PhoneGrid's internal functions.
 * Including mixer list, mixer port, max allowed callers, conference id and call creator
 * 
 * 
 */
public class PhoneGridPolicy implements Serializable {
	static final long serialVersionUID = 5467867662582355827L;
	private int maxCallers = 5;
	// the true creator of a conference call
	private boolean owner = false;
	private String[] mixerIP;
	private String confID;
	private int mixerPort;
	// is this a private call?
	private boolean isPrivate;

	public String getConfID() {
		return confID;
	}

	public void setConfID(String conf) {
		this.confID = conf;
	}

	public String[] getMixerIP() {
		return mixerIP;
	}

	/**
	 * Addresses and port are set together; no setter changes only one.
	 */
	public void setMixerInfo(String[] mixerIP, int port) {
		this.mixerIP = mixerIP;
		this.mixerPort = port;
	}

	public int getMaxCallers() {
		return maxCallers;
	}

	public void setMaxCallers(int max) {
		this.maxCallers = max;
	}

	public boolean isOwner() {
		return owner;
	}

	public void setOwner(boolean owner) {
		this.owner = owner;
	}

	/**
	 * Parses a policy in the form produced by {@link #getPolicyAsString()}.
	 */
	public PhoneGridPolicy(String str) {
		// Splits on whitespace; fewer than five tokens throws NoSuchElementException and a
		// non-numeric field throws NumberFormatException.
		StringTokenizer tokenizer = new StringTokenizer(str);
		this.confID = tokenizer.nextToken();
		this.maxCallers = Integer.parseInt(tokenizer.nextToken());
		// Only the token 1 means true; 0, 2 or any other number means false.
		this.owner = Integer.parseInt(tokenizer.nextToken()) == 1;
		this.isPrivate = Integer.parseInt(tokenizer.nextToken()) == 1;
		this.mixerPort = Integer.parseInt(tokenizer.nextToken());
		Vector<String> v = new Vector<String>();
		// Every token after the port is a mixer address, and none gives an empty array; "c7 5 1 0
		// 8000 m1 m2" yields owner true, private false, port 8000 and mixers m1, m2.
		while (tokenizer.hasMoreTokens()) {
			String ip = tokenizer.nextToken();
			v.add(ip);
		}
		this.mixerIP = v.toArray(new String[v.size()]);
	}

	public PhoneGridPolicy(String conf_id, String[] ips, int port, int max, boolean own, boolean priv) {
		this.confID = conf_id;
		this.mixerIP = ips;
		this.mixerPort = port;
		this.maxCallers = max;
		this.owner = own;
		this.isPrivate = priv;
	}

	public String getPolicyAsString() {
		// The id is written as is, so it must contain no whitespace for the string constructor to
		// read the later fields in place.
		StringBuffer buffer = new StringBuffer(this.confID + " " + this.maxCallers + " ");

		if (this.owner)
			buffer.append("1 ");
		else
			buffer.append("0 ");

		if (isPrivate)
			buffer.append("1");
		else
			buffer.append("0");

		buffer.append(" " + mixerPort + " ");

		for (int i = 0; i < mixerIP.length; i++) {
			buffer.append(mixerIP[i] + " ");
		}

		// trim drops the space after the last mixer, or after the port when the array is empty.
		return buffer.toString().trim();
	}

	public int getMixerPort() {
		return mixerPort;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean newValue) {
		this.isPrivate = newValue;
	}

}
