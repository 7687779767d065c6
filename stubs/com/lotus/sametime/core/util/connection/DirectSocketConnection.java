/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.util.connection;

/** A socket connection that ignores the system proxy settings. */
public class DirectSocketConnection extends Connection {

	public DirectSocketConnection(int port, int timeout) {
		super(port, timeout);
	}
}
