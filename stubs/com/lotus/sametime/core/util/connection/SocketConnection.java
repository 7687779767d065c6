/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.util.connection;

/** A plain socket connection. */
public class SocketConnection extends Connection {

	public SocketConnection(int port, int timeout) {
		super(port, timeout);
	}
}
