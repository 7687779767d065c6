package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.people.Group;

/** A group of the contact-list tree. */
public class GroupNode {

	/**
	 * Holds the group it was made with and never changes it.
	 */
	private final Group group;

	public GroupNode(Group group) {
		this.group = group;
	}

	public Group getGroup() {
		return group;
	}
}
