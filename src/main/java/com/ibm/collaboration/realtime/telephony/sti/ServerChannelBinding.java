package com.ibm.collaboration.realtime.telephony.sti;

import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.community.ChannelServiceListener;
import com.lotus.sametime.community.ServerAppService;

/**
 * Extends {@link ActiveInitiationChannelBinding ActiveInitiationChannelBinding}
 * to accept incoming channels of this binding's service type
 * 
 *
 */
public class ServerChannelBinding 
	extends ActiveInitiationChannelBinding {

    /**
     * Handles {@link ChannelServiceListener ChannelServiceListener} events
     */
    private class ChannelServiceHandler 
    	implements ChannelServiceListener {

        /**
         * Handle channel received event
         * 
         * @see ChannelServiceListener#channelReceived(ChannelEvent)
         */
        public void channelReceived(ChannelEvent event) {
            // Only channels of this binding's own service type are taken; others are left for
            // other listeners.
            if (event.getChannel().getServiceType() == getServiceType()) {
                // The listener is added before accept so no event from the newly accepted channel
                // is missed.
                event.getChannel().addChannelListener(getChannelListener());
                // Accepts at the encryption level the channel itself requested.
                event.getChannel().accept(event.getChannel().getEncLevel(), null);
            }            
        }
        
    }
    
    /**
     * Default constructor
     */
    public ServerChannelBinding() {
        super();
    }

    /**
     * Set the {@link ChannelListener ChannelListener} use to process
     * channel events and start monitoring for new connections
     * 
     * @param listener channel listener
     * @see ActiveInitiationChannelBinding#establishChannel(ChannelListener)
     */
    public void establishChannel(ChannelListener listener) {
        // The listener must be set before the handler is registered, because incoming channels are
        // given it as soon as they arrive.
        setChannelListener(listener);
        _handler = new ChannelServiceHandler();
        getChannelService().addChannelServiceListener(_handler);
        // Announcing the service comes last, once the handler can accept channels of that type.
        getServerAppService().serviceUp(new int[] {getServiceType()});
    }

    /**
     * Shutdown this channel binding
     * 
     * @see ActiveInitiationChannelBinding#dispose()
     */
    public void dispose() {
        // Undoes establishChannel: stops accepting new channels, then announces the service as
        // down.
        getChannelService().removeChannelServiceListener(_handler);
	getServerAppService().serviceDown(new int[] {getServiceType()});
    }

    protected ServerAppService getServerAppService() {
	return (ServerAppService) getSTSession().getCompApi("com.lotus.sametime.community.STBase");
    }
    
    /**
     * Handles channel service events
     */
    protected ChannelServiceHandler _handler;
}
