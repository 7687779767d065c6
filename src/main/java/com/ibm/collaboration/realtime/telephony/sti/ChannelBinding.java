/*
 * Contract for objects that open a channel for a service type. Callers set the session, login id,
 * service type and configuration, then call establishChannel with the listener that will receive
 * channel events, and call dispose when done.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;

import java.util.Properties;

public interface ChannelBinding {
    
    public void setSTSession(STSession session);

    public void setSTId(STId loginId);

    public void setServiceType(int serviceType);

    public void setConfig(Properties config);

    public void establishChannel(ChannelListener channelListener);

    public void dispose();
}
