package com.ibm.collaboration.realtime;

/**
 * The key of something whose presence is watched (a person, a group or a server): its id in its
 * community.
 */
public class PresentityKey {

	private final String id;

	private final String communityName;

	private final boolean externalUser;

	private final boolean anonymous;

	public PresentityKey(String id) {
		this(id, "", false, false); //$NON-NLS-1$
	}

	public PresentityKey(String id, String communityName, boolean externalUser, boolean anonymous) {
		this.id = id;
		// A null community becomes "", so equals can compare it without a null check.
		this.communityName = communityName == null ? "" : communityName; //$NON-NLS-1$
		this.externalUser = externalUser;
		this.anonymous = anonymous;
	}

	public String getId() {
		return id;
	}

	public String getCommunityName() {
		return communityName;
	}

	public boolean isExternalUser() {
		return externalUser;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public boolean equals(Object obj) {
		// Only id and community count; the external and anonymous flags are ignored.
		return obj instanceof PresentityKey && id.equals(((PresentityKey) obj).id)
				&& communityName.equals(((PresentityKey) obj).communityName);
	}

	public int hashCode() {
		// Hashes on id alone, which stays consistent with equals since equal keys share the id.
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
