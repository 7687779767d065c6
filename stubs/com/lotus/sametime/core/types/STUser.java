/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.types;

/** A user of the community; the name is the display name. */
public class STUser extends STObject {

	/** prefix of the ids of users of other communities */
	private static final String EXTERNAL_PREFIX = "@E "; //$NON-NLS-1$

	private boolean external;

	public STUser(STId id, String name, String description) {
		super(id, name, description);
	}

	public String getDisplayName() {
		return getName();
	}

	public boolean isExternalUser() {
		return external;
	}

	public void setExternalUser() {
		if (!external) {
			external = true;
			if (!id.getId().startsWith(EXTERNAL_PREFIX)) {
				id = new STId(EXTERNAL_PREFIX + id.getId(), id.getCommunityName());
			}
		}
	}
}
