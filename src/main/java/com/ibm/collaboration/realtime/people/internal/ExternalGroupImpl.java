package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.IExternalGroup;

/** A group kept by an outside provider, on the contact list of a community. */
public class ExternalGroupImpl extends ServerGroupImpl implements IExternalGroup {

	public ExternalGroupImpl(String externalGroupId, String name, String communityId) {
		super(externalGroupId, name, communityId);
	}

	/**
	 * The external id is the id given to the constructor.
	 */
	public String getExternalGroupId() {
		return getId();
	}

	/**
	 * Fixed type string; personal groups return "personal" instead.
	 */
	public String getType() {
		return "external"; //$NON-NLS-1$
	}
}
