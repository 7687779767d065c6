/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.places;

/** Told of the attributes of a place member and of what failed to reach it. */
public interface PlaceMemberListener {

	void attributeChanged(PlaceMemberEvent event);

	void attributeRemoved(PlaceMemberEvent event);

	void changeAttributeFailed(PlaceMemberEvent event);

	void removeAttributeFailed(PlaceMemberEvent event);

	void queryAttrContentFailed(PlaceMemberEvent event);

	void sendFailed(PlaceMemberEvent event);
}
