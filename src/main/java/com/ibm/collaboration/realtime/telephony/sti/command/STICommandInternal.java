/*
 * Gives a command a settable logger, plus a service and a channel that can be both set and read
 * back. It also lets the command be queued, optionally with a delay and a low-priority flag, or
 * processed directly.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.STIServiceInternal;
import com.ibm.collaboration.realtime.telephony.sti.message.STIMessageInternal;
import com.lotus.sametime.community.Channel;

import java.util.logging.Logger;

/**
 * <code>STICommandInternal</code>
 */
public interface STICommandInternal extends STICommand, STIMessageInternal {

    public void setLogger(Logger logger);

    public void setStiService(STIServiceInternal service);

    public STIServiceInternal getStiService();

    public void setChannel(Channel channel);

    public Channel getChannel();

    public void queue();

    public void queue(boolean lowPriority);

    public void queue(long delay, boolean lowPriority);

    public void process();
}
