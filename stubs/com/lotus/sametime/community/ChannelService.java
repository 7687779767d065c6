/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

/** Opens channels to server applications and other sessions. */
public interface ChannelService {

	Channel createChannel(int serviceType, int protocolType, int protocolVersion, com.lotus.sametime.core.constants.EncLevel encLevel, byte[] data, com.lotus.sametime.core.types.STId target);

	void addChannelServiceListener(ChannelServiceListener listener);

	void removeChannelServiceListener(ChannelServiceListener listener);
}
