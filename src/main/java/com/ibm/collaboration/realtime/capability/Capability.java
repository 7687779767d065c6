package com.ibm.collaboration.realtime.capability;

/**
 * A capability the client publishes: its id, value, the plug-in that registered it and, when it
 * is for one community only, that community.
 */
public class Capability {

	private final String id;

	/**
	 * volatile lets a value set on one thread be seen on others without a lock; the other fields
	 * are final.
	 */
	private volatile String value;

	private final String pluginId;

	private final String communityId;

	public Capability(String id, String value, String pluginId, String communityId) {
		this.id = id;
		this.value = value;
		this.pluginId = pluginId;
		// A null communityId means the capability is for all communities.
		this.communityId = communityId;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPluginId() {
		return pluginId;
	}

	/**
	 * @return the community of the capability, or null when it is for all
	 */
	public String getCommunityId() {
		return communityId;
	}
}
