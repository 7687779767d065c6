/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

/** Told of a channel's life. */
public interface ChannelListener {

	void channelOpened(ChannelEvent event);

	void channelOpenFailed(ChannelEvent event);

	void channelClosed(ChannelEvent event);

	void channelMsgReceived(ChannelEvent event);
}
