package com.ibm.collaboration.realtime.appshare.spi;

import java.io.IOException;

/**
 * The interface followed for all transports supported by the App Sharing infrastructure. This is then attached to the
 * messaging layer, to limit the dependency between the 2 components and control the interaction.
 * 
 * 
 */
public interface Transport {
    /**
     * Called to request the conference to be started
     */
    public void init() throws IOException;

    /**
     * Sends the raw data according to the implementation of the transport
     * 
     * @param data
     *            the raw data to be transmitted
     * @throws IOException
     */
    public void sendData(byte[] data) throws IOException;

    /**
     * Registers a listener for handling inbound data
     * 
     * @param listener
     */
    public void addTransportListener(TransportListener listener);

    /**
     * Unload the transport
     */
    public void destroy();
}
