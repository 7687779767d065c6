/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.places;

/** Told of the users who enter and leave a section. */
public interface SectionListener extends PlaceMemberListener {

	void usersEntered(SectionEvent event);

	void userLeft(SectionEvent event);

	void addAllowedUsersFailed(SectionEvent event);

	void removeAllowedUsersFailed(SectionEvent event);
}
