/*
 * Adds prepareContext, which takes a ChannelEvent, on top of the detach command's inherited
 * setters.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.lotus.sametime.community.ChannelEvent;

/**
 * Detach from a Comm Adapter
 */
public interface DetachCommCommandInternal extends DetachCommCommand, CommCommandInternal
{
   public void prepareContext(ChannelEvent closeEvent);
}
