package com.ibm.collaboration.realtime.telephony.sti;

import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.community.ServiceEvent;
import com.lotus.sametime.community.ServiceListener;

/**
 * Senses the service first and opens the channel only once the server reports the service type
 * available.
 */
public class ActiveInitiationServiceChannelBinding 
        extends ActiveInitiationChannelBinding {

    private ServiceListener _serviceListener;

    // Waits until the service is available before opening the channel
    public void establishChannel(ChannelListener channelListener) {
        this.setChannelListener(channelListener);
        // A new handler per call, so each establishChannel registers its own listener.
        _serviceListener = new ServiceHandler();
        
        getCommunityService().addServiceListener(_serviceListener);
        getCommunityService().senseService(this.getServiceType());
    }

    private class ServiceHandler implements ServiceListener {

        /**
         * Events for other service types are ignored. The handler removes itself after the first
         * match so the channel is opened once. The null login id opens it to the service that was
         * sensed, not to a login id.
         */
        public void serviceAvailable(ServiceEvent serviceEvent) {
            if (serviceEvent.getServiceType() == getServiceType()) {
                getCommunityService().removeServiceListener(this);
                openChannel(null);
            }
        }
    }
}
