/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.awareness;

import java.util.EventObject;

/** The awareness service became available or unavailable. */
public class AwarenessServiceEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public AwarenessServiceEvent(Object source) {
		super(source);
	}
}
