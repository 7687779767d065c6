/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.types;

import com.lotus.sametime.core.util.NdrInputStream;

import java.io.IOException;

/** The id of one login of a user. */
public class STLoginId extends STId {

	public STLoginId(String id, String communityName) {
		super(id, communityName);
	}

	public STLoginId(NdrInputStream in) throws IOException {
		super(in.readUTF(), in.readUTF());
	}
}
