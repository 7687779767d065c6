package com.ibm.collaboration.realtime.telephony.ui.endpoint;

/**
 * Listens to endpoint storage events.
 */
public interface EndpointStorageEventListener {

    /**
     * Callback for events from storage.
     * 
     * @param event The event.
     */
    void handleEndpointStorageEvent(EndpointStorageEvent event);
}
