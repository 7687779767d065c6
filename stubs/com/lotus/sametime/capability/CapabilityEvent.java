/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.capability;

import com.lotus.sametime.core.types.STUser;

import java.util.EventObject;

/** A capability of a user changed or was removed; the user's own capability was set or failed. */
public class CapabilityEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final STUser user;

	private final int capabilityId;

	private final Capability[] capabilities;

	private final byte[] value;

	private final int reason;

	public CapabilityEvent(Object source, STUser user, int capabilityId, Capability[] capabilities, byte[] value,
			int reason) {
		super(source);
		this.user = user;
		this.capabilityId = capabilityId;
		this.capabilities = capabilities;
		this.value = value;
		this.reason = reason;
	}

	public STUser getSTUser() {
		return user;
	}

	public int getCapabilityId() {
		return capabilityId;
	}

	public int getId() {
		return capabilityId;
	}

	/**
	 * @return the capability's value at each login of the user
	 */
	public Capability[] getCapabilities() {
		return capabilities;
	}

	public byte[] getValue() {
		return value;
	}

	public int getReason() {
		return reason;
	}
}
