/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.comparch;

/** Thrown when a session name is already in use. */
public class DuplicateObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public DuplicateObjectException(String message) {
		super(message);
	}
}
