/*
 * Builds internal command objects in two ways, from a name string or from a channel event, and is
 * itself an initializable message factory.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.Initializable;
import com.ibm.collaboration.realtime.telephony.sti.message.STIMessageFactory;
import com.lotus.sametime.community.ChannelEvent;

/**
 * <code>STICommandFactory</code>
 */
public interface STICommandFactory extends Initializable, STIMessageFactory {

    public STICommandInternal createCommand(String name);

    public STICommandInternal createCommand(ChannelEvent channelEvent);
}
