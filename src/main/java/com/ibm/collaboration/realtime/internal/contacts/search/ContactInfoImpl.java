/*
 * A directory search hit whose id, name, community id and directory attributes are fixed when it
 * is built; only the display name can be replaced later. Note that the constructor takes the
 * display name third, between name and community id, not in field order.
 */
package com.ibm.collaboration.realtime.internal.contacts.search;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;

/**
 * A user found in a community's directory.
 */
public class ContactInfoImpl implements ContactInfo {

	private final String id;

	private final String name;

	private final String communityId;

	private final DirectoryInfo directoryInfo;

	private String displayName;

	public ContactInfoImpl(String id, String name, String displayName, String communityId, DirectoryInfo directoryInfo) {
		this.id = id;
		this.name = name;
		this.displayName = displayName;
		this.communityId = communityId;
		this.directoryInfo = directoryInfo;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public String getCommunityId() {
		return communityId;
	}

	public DirectoryInfo getDirectoryInfo() {
		return directoryInfo;
	}
}
