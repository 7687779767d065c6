/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

/** A channel listener that ignores every event. */
public class ChannelAdapter implements ChannelListener {

	public void channelOpened(ChannelEvent event) {
	}

	public void channelOpenFailed(ChannelEvent event) {
	}

	public void channelClosed(ChannelEvent event) {
	}

	public void channelMsgReceived(ChannelEvent event) {
	}
}
