/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.types;

/** A user's status: its type (32 active, 64 idle, 96 away, 128 busy, 8 in a meeting, 0 offline), time and description. */
public class STUserStatus {

	private final short statusType;

	private final int time;

	private final String statusDescription;

	public STUserStatus(int statusType, int time, String statusDescription) {
		this.statusType = (short) statusType;
		this.time = time;
		this.statusDescription = statusDescription == null ? "" : statusDescription; //$NON-NLS-1$
	}

	public short getStatusType() {
		return statusType;
	}

	public int getTime() {
		return time;
	}

	public String getStatusDescription() {
		return statusDescription;
	}
}
