/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.types;

/** Something of the community with an id, a name and a description. */
public class STObject {

	protected STId id;

	private final String name;

	private final String description;

	public STObject(STId id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public STId getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && id.equals(((STObject) o).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id.toString();
	}
}
