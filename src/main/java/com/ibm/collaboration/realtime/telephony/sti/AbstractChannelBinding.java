/*
 * Holds the session, login id, service type and configuration that a channel binding receives
 * through its setters, and leaves establishChannel to subclasses. Subclasses read these values
 * back through the protected getters. They reach Sametime community components through the stored
 * session, so setSTSession must be called before any component getter, since each one dereferences
 * the session. The community events component is loaded on demand the first time it is missing.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.community.ChannelService;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.communityevents.CommunityEventsService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;

import java.util.Properties;

public abstract class AbstractChannelBinding 
                      implements ChannelBinding {

    private STSession _session;
    private STId _loginId;
    private int _serviceType;
    private Properties _config;
    
    public void setSTSession(STSession session) {
        _session = session;
    }
    public abstract void establishChannel(ChannelListener channelListener);
    

    public void setServiceType(int serviceType) {
       _serviceType = serviceType;
        
    }

    public void setConfig(Properties config) {
        _config = config;
    }
    
    protected int getServiceType() {
        return _serviceType;
    }

    protected Properties getConfig() {
        return _config;
    }
    
    public void setSTId(STId loginId) {
        _loginId = loginId;
    }
    
    protected STId getSTId() {
        return _loginId;
    }

    protected STSession getSTSession() {
        return _session;
    }

    /**
     * The lookup asks the session for the same component name as getChannelService, so both
     * getters return one component object cast to two different interfaces.
     */
    protected CommunityService getCommunityService() {
        return ((CommunityService)
            (_session.getCompApi(
                "com.lotus.sametime.community.STBase")));
    }
    
    protected ChannelService getChannelService() {
        return ((ChannelService)
            (_session.getCompApi(
                "com.lotus.sametime.community.STBase")));
    }
    

    /**
     * Looks the component up first, and loads it through the session only when that lookup returns
     * null. The second lookup's result is returned as is.
     */
    protected CommunityEventsService getCommunityEventsService() {

        CommunityEventsService ces = (CommunityEventsService)
            (_session.getCompApi(
                "com.lotus.sametime.communityevents.CommunityEventsComp"));
        
        if (ces == null) { 
            String[] temp={"com.lotus.sametime.communityevents.CommunityEventsComp"};
            _session.loadComponents(temp);
            ces = (CommunityEventsService)
                (_session.getCompApi(
                    "com.lotus.sametime.communityevents.CommunityEventsComp"));
        }

        return ces;
    }

}
