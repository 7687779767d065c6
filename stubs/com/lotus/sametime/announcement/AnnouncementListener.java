/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.announcement;

/** Told of announcements sent to the user. */
public interface AnnouncementListener {

	void announcementReceived(AnnouncementEvent event);
}
