package com.ibm.collaboration.realtime.appshare.connection;

import com.ibm.collaboration.realtime.appshare.host.Update;
import com.ibm.collaboration.realtime.appshare.message.Message;

import java.io.IOException;
import java.util.Properties;

/**
 * Represents a communication channel to be used to share applications and events of an instance of the app share
 * editor.
 * 
 */
public interface Connection
{
    /**
     * Adds a listener that will be notified when a message comes in on this connection.
     * 
     * @param listener
     *            is the Object that will listen to new messages (must implement MessageListener)
     */
    public void addMessageListener(Object listener);

    /**
     * Removes a listener that was receiving messages on this connection.
     * 
     * @param listener
     *            is the Object listening to messages (must implement MessageListener)
     */
    public void removeMessageListener(Object listener);
    
    /**
     * Sets the main connection ConnectionListener.
     * Only one listener at a time can be assigned to the main connection. 
     * 
     */
    public void setConnectionListener(ConnectionListener listener);
    
    
    /**
     * Gets the main connection ConnectionListener.
     * 
     */
    public ConnectionListener getConnectionListener();

    /** Creates and opens the connection to the app share service */
    public void init() throws IOException;

    /**
     * This method will send the given message object to the remote end point
     * 
     * @param message
     *            is the message object to be sent
     * @throws IOException
     *             if the message cannot be sent
     */
    public void sendMessage(Message message) throws IOException;
    
    
    /**
     * How an update is handled depends on its type. In ASConnection this covers commit, keyframe,
     * host information and mouse updates.
     */
    public void sendUpdate(Update update) throws IOException;

    /**
     * Get the appshare connection's parameters from the server.  Message will contain info about the shared environment.
     */
    public Properties getAppshareParameters() throws IOException;

    /**
     * Closes the connection
     */
    public void destroy();
    
    /**
     * Called with the sharing settings before updates flow. ASConnection reads "statisticTracker"
     * and "perfMaxBandwidth" from these properties.
     */
    public void sharingStarted(Properties props);
    /**
     * closeTransport decides whether a stop-hosting message is sent to the other side.
     */
    public void sharingStopped(boolean closeTransport);
}
