/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.types;

import java.net.InetAddress;

/** One login of a user: its login id, client type, address and server. */
public class STUserInstance extends STUser {

	private final STLoginId loginId;

	private final short clientType;

	private final InetAddress address;

	private final STServer server;

	private boolean anon;

	public STUserInstance(STLoginId loginId, short clientType, STId userId, String name, String description,
			InetAddress address, STServer server) {
		super(userId, name, description);
		this.loginId = loginId;
		this.clientType = clientType;
		this.address = address;
		this.server = server;
	}

	public STLoginId getLoginId() {
		return loginId;
	}

	public short getClientType() {
		return clientType;
	}

	public InetAddress getAddress() {
		return address;
	}

	public STServer getServer() {
		return server;
	}

	public boolean isAnon() {
		return anon;
	}

	public void setAnon(boolean anon) {
		this.anon = anon;
	}
}
