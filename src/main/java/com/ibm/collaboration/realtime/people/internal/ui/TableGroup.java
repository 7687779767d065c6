/*
 * Wraps a group as a table row. Rows are equal when their groups are equal and take the group's
 * hash, so the group must not be null.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.people.Group;

/** A row of a person table that shows a group. */
public class TableGroup {

	private final Group group;

	public TableGroup(Group group) {
		this.group = group;
	}

	public Group getGroup() {
		return group;
	}

	public String getName() {
		return group.getName();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TableGroup && ((TableGroup) o).group.equals(group);
	}

	@Override
	public int hashCode() {
		return group.hashCode();
	}
}
