/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.types;

public class STId {

	protected final String id;

	protected final String communityName;

	public STId(String id, String communityName) {
		this.id = id;
		this.communityName = communityName == null ? "" : communityName;
	}

	public String getId() {
		return id;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void dump(com.lotus.sametime.core.util.NdrOutputStream out) throws java.io.IOException {
		out.writeUTF(id);
		out.writeUTF(communityName);
	}

	public boolean equals(Object o) {
		return o instanceof STId && id.equalsIgnoreCase(((STId) o).id);
	}

	public int hashCode() {
		return id.toLowerCase().hashCode();
	}

	public String toString() {
		return id;
	}
}
