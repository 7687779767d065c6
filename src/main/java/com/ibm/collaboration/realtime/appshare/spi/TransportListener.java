package com.ibm.collaboration.realtime.appshare.spi;

/**
 * The data callback when receiving messages.
 * 
 * 
 */
public interface TransportListener {
    /**
     * Callback to notify the receiver of data.
     * 
     * @param data
     *            raw data
     * @param senderId
     *            the identifier of the sender, may be null
     * @throws MessageFormatException
     */
    public void deliverData(byte[] data, String senderId) throws MessageFormatException;

    /**
     * Callback triggered when the transport becomes disconnected
     * 
     * @param status Specify the reason for the disconnect.
     */
    public void disconnected(int status);
}
