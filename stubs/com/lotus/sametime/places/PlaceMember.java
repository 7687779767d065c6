/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.places;

/** A member of a place: the place itself, a section or a user in it. */
public interface PlaceMember {

	com.lotus.sametime.core.types.STId getId();
}
