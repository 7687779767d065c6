/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.capability;

import com.lotus.sametime.core.types.STLoginId;

/** The value of a capability at one login of a user. */
public class Capability {

	private final STLoginId loginId;

	private final byte[] value;

	public Capability(STLoginId loginId, byte[] value) {
		this.loginId = loginId;
		this.value = value;
	}

	public STLoginId getLoginId() {
		return loginId;
	}

	public byte[] getValue() {
		return value;
	}
}
