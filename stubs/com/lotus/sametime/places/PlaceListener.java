/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.places;

/** Told of the user's life in a place: entered, left, sections and activities. */
public interface PlaceListener extends PlaceMemberListener {

	void entered(PlaceEvent event);

	void enterFailed(PlaceEvent event);

	void left(PlaceEvent event);

	void sectionAdded(PlaceEvent event);

	void sectionRemoved(PlaceEvent event);

	void activityAdded(PlaceEvent event);

	void activityRemoved(PlaceEvent event);

	void addActivityFailed(PlaceEvent event);

	void addAllowedUsersFailed(PlaceEvent event);

	void removeAllowedUsersFailed(PlaceEvent event);

	void invite15UserFailed(PlaceEvent event);
}
