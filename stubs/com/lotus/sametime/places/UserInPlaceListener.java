/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.places;

/** Told of a user in a place. */
public interface UserInPlaceListener extends PlaceMemberListener {
}
