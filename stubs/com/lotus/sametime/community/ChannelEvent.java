/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

import com.lotus.sametime.core.types.STUserInstance;

import java.util.EventObject;

/** Something happened on a channel: it opened, failed, closed or a message came. */
public class ChannelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Channel channel;

	private final int reason;

	private final short messageType;

	private final byte[] data;

	public ChannelEvent(Object source, Channel channel, int reason, short messageType, byte[] data) {
		super(source);
		this.channel = channel;
		this.reason = reason;
		this.messageType = messageType;
		this.data = data;
	}

	public Channel getChannel() {
		return channel;
	}

	public int getReason() {
		return reason;
	}

	public short getMessageType() {
		return messageType;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * @return the login that opened the channel
	 */
	public STUserInstance getCreator() {
		return channel.getRemoteInfo();
	}
}
