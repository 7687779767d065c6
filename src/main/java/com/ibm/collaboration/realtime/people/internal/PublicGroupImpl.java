package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.PublicGroup;

/** A directory (public) group of a community on the contact list. */
public class PublicGroupImpl extends ServerGroupImpl implements PublicGroup {

	public PublicGroupImpl(String publicGroupId, String name, String communityId) {
		super(publicGroupId, name, communityId);
	}

	public String getPublicGroupId() {
		return getId();
	}

	/**
	 * The string "public" is what PersonGroupStatusProvider checks before casting a group to this
	 * class to read its community id.
	 */
	public String getType() {
		return "public"; //$NON-NLS-1$
	}
}
