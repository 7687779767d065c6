/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.types;

/** A group of users (public group) of the directory. */
public class STGroup extends STObject {

	public STGroup(STId id, String name, String description) {
		super(id, name, description);
	}
}
