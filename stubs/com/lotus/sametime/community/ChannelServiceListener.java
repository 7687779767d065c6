/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

/** Told when another party opens a channel to this session. */
public interface ChannelServiceListener {

	void channelReceived(ChannelEvent event);
}
