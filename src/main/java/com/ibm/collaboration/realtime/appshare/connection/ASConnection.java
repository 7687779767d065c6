package com.ibm.collaboration.realtime.appshare.connection;

import com.ibm.collaboration.realtime.appshare.host.Update;
import com.ibm.collaboration.realtime.appshare.host.UpdateContext;
import com.ibm.collaboration.realtime.appshare.message.HostInformationMessage;
import com.ibm.collaboration.realtime.appshare.message.Message;
import com.ibm.collaboration.realtime.appshare.message.MessageCodec;
import com.ibm.collaboration.realtime.appshare.message.StopHostingMessage;
import com.ibm.collaboration.realtime.appshare.spi.MessageFormatException;
import com.ibm.collaboration.realtime.appshare.spi.Transport;
import com.ibm.collaboration.realtime.appshare.spi.TransportListener;
import com.ibm.rtc.meetings.appshare.statistics.Statistic;
import com.ibm.rtc.meetings.appshare.statistics.StatisticTracker;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class ASConnection manages the sending and receiving of data through a Com.ibm.rtc.Collaboration.appshare.connection.Transport instance.  All messages from clients
 * are converted into byte arrays which are passed to the Transport, and likewise all incoming byte[] are passed from the Transport up to the classes using
 * this ASConnection instance as message objects.  ASConnection handles the serialization and deserialization of message objects.  For deserialized messages,
 * ASConnection also fires the messages to all components registered for messages via the addMessageListener method.  Also, ASConnection generates a 
 * DisconnectEvent whenever a failure occurs to the underlying connection.
 */

public class ASConnection implements Connection, TransportListener
{
    private Vector listenerList = new Vector(4);
    private ConnectionListener connectionListener = null; 
    private final Transport transport;
    private UpdateProcessingQueue updateProcessingQueue = null;
    private UpdateContext updateContext = null;
    private StatisticTracker statTracker = null;
    private boolean shouldTrackStats = false;
    private int bandwidthCap = 0;
    protected static final Logger logger = Logger.getLogger(ASConnection.class.getName());

    /**
     * This leaves the transport null, so init, sendMessage and destroy cannot be used on an
     * instance built this way.
     */
    public ASConnection() {
        transport = null;
    }
    
    public ASConnection(Transport t) {
        transport = t;
        // The connection registers itself so incoming data and disconnects from the transport
        // reach deliverData and disconnected.
        t.addTransportListener(this);
    }

    /**
     * Adds a listener that will be notified when a message comes in on this connection.
     * 
     * @param listener The Object that will listen to new messages (must implement MessageListener)
     */
    public void addMessageListener(Object listener)
    {
        synchronized (this)
        {
            getListenerList().addElement(listener);
        }
    }

    /**
     * Removes a listener that was receiving messages on this connection.
     * 
     * @param listener
     *            The Object listening to messages (must implement MessageListener)
     */
    public void removeMessageListener(Object listener)
    {
        synchronized (this)
        {
            getListenerList().removeElement(listener);
        }
    }
    
    public synchronized void setConnectionListener(ConnectionListener listener)
    {
        connectionListener = listener; 
    }
    
    public synchronized ConnectionListener getConnectionListener()
    {
        return connectionListener; 
    }

    public void init() throws IOException
    {
        transport.init();
    }

    /**
     * Sends a message via the transport. The message will be serialized as an <code>appshare</code> message, then
     * written to the underlying connection.
     * 
     * @param message
     *            is the message to send.
     * @throws IOException
     *             If the connection cannot be written to.
     */
    public void sendMessage(Message message) throws IOException
    {
        byte[] bytes = MessageCodec.getXmlCodec().encode(message).getBytes();
        transport.sendData( bytes );
    }

    public void sharingStarted(Properties props) 
    {
        // Stats are tracked only when a tracker is supplied, and its two queue statistics are
        // registered before any queue is built.
        if(props.containsKey("statisticTracker")) {
            statTracker = (StatisticTracker)props.get("statisticTracker");
            shouldTrackStats = true;
            Statistic queueReplaceCount = new Statistic("updateQueueReplaceCount", "Update Queue Entry Replacement Count");
            Statistic queueEntryCost = new Statistic("updateQueueImageCount", "Update Queue Image Per Update Count");
            statTracker.registerStatistic(queueReplaceCount);
            statTracker.registerStatistic(queueEntryCost);
        }
        if(props.containsKey("perfMaxBandwidth")) {
            // The value must be stored as an Integer, otherwise the cast throws. With no cap set,
            // 0 is passed to the queue.
            bandwidthCap = (Integer)props.get("perfMaxBandwidth");
        }
    }
    
    /** Stops the update queue and, if requested, tells the other side that hosting has stopped. **/
    public void sharingStopped(boolean closeTransport) {
        if(logger.isLoggable(Level.FINER)) {
            logger.entering(ASConnection.class.getName(), "sharingStopped", closeTransport);
        }
        // This assumes a host-information update has already created the queue and context.
        // Otherwise both are null here.
        this.updateProcessingQueue.stop();
        if(closeTransport) {
            StopHostingMessage message = new StopHostingMessage(updateContext.getUserID(), updateContext.getMeetingID(), updateContext.getSessionID());
        	try {
	            sendMessage(message);
	        } catch(IOException io) {
	            io.printStackTrace();
	        }
        }
        if(logger.isLoggable(Level.FINER)) {
            logger.exiting(ASConnection.class.getName(), "sharingStopped");
        }
    }
    
    /**
     * Listeners are called on a copy of the list taken under the lock, so a listener may add or
     * remove listeners while a message is being delivered without disturbing the loop. A null
     * message is dropped silently.
     */
    protected void fireMessage(Message message, String from) {
        if (message != null)
        {
            Object listener = null;
            Vector clonedList;

            synchronized (this)
            {
                clonedList = (Vector) getListenerList().clone();
            }

            Enumeration enumeration = clonedList.elements();

            while (enumeration.hasMoreElements())
            {
                listener = enumeration.nextElement();
                
                try
                {
                    message.deliver(listener, from);
                }
                catch (Exception e)
                {
                    logger.fine("fireMessage-- caught exception <" + e.getMessage() + "> while delivering message.  Continuing.");
                }
            }
        }
    }
    
    protected void fireDisconnectEvent(int reason) {
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(ASConnection.class.getName(), "fireDisconnectEvent", reason);
        }
        if(getConnectionListener() != null) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("Calling disconnect on Connection Listener with Reason: " + reason);
            getConnectionListener().disconnect(reason);
        }
            
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(ASConnection.class.getName(), "fireDisconnectEvent");
        }
    }

    public void deliverData(byte[] data, String from) throws MessageFormatException {
        Message message = MessageCodec.getXmlCodec().decode(data);
        fireMessage(message, from);
    }

    public void disconnected(int reason) {
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("ASConnection::disconnected (" + reason + ")");
        }
        fireDisconnectEvent(reason);
    }    
    
    public Vector getListenerList()
    {
        return listenerList;
    }
    
    public void destroy() {
        // The transport is shut down before the listeners are cleared.
        transport.destroy();
        synchronized (this)
        {
            if (getListenerList() != null)
            {
                getListenerList().removeAllElements();
            }
        }
    }
    
    public void disconnect(int reason)
    {
        fireDisconnectEvent(reason);
    }
  
	private void handleHostUpdate(Update update) {
	    // The first host-information update always builds and starts a queue. Later ones stop the
	    // old queue first and only build a new one when the share is at least 1x1, so a zero-size
	    // share leaves a stopped queue in place.
	    if(updateContext == null) {
	        updateContext = update.getContext();
	        // The queue takes the tracker and bandwidth cap from sharingStarted, so sharingStarted
	        // has to run before the first host update for those settings to apply.
	        updateProcessingQueue = new UpdateProcessingQueue(updateContext);
            updateProcessingQueue.setConnection(this);
            if(shouldTrackStats) {
                updateProcessingQueue.setStatisticTracker(statTracker);
    	    }
            updateProcessingQueue.start(bandwidthCap);
	    } else {
	        updateProcessingQueue.stop();
	        updateContext = update.getContext();
	        if(updateContext.getShareHeight() > 0 && updateContext.getShareWidth() > 0) {
	            updateProcessingQueue = new UpdateProcessingQueue(updateContext);
	            updateProcessingQueue.setConnection(this);
	            if(shouldTrackStats) {
	                updateProcessingQueue.setStatisticTracker(statTracker);
	    	    }
	            updateProcessingQueue.start(bandwidthCap);
	        }
	    }
	}
    
    // Update types: 4 = transaction commit, 1 = keyframe, 6 = host information, 2 = mouse
    public void sendUpdate(Update update) throws IOException {
        // Only a type-6 update creates the queue. Types 4, 1 and 2 arriving before one will find
        // updateProcessingQueue null.
        if (update.getType() == 4) {
            updateProcessingQueue.transactionCommitOccured(); 
        } else if (update.getType() == 1) {
            // A keyframe with no bytes is dropped. Otherwise it is given the current share context
            // before queueing.
            if( update.getKeyframeBytes() != null ) {
                update.setContext(updateContext);
                updateProcessingQueue.queueUpdate(update);
            }
        } else if (update.getType() == 6) {
            handleHostUpdate(update);
            // The reply is built from the context that handleHostUpdate just stored, and includes
            // the current queue's image IDs.
            sendMessage(new HostInformationMessage(updateContext.getUserID(), updateContext.getMeetingID(), updateContext.getSessionID(), updateContext.getShareWidth(), updateContext.getShareHeight(), updateContext.getRowCount(), updateContext.getColumnCount(), updateProcessingQueue.getCurrentImageIDs()));
        } else if (update.getType() == 2) {
            updateProcessingQueue.queueMouseUpdate(update);
        }
    }
    
    /**
     * Not supported by this connection; always returns null.
     */
    public Properties getAppshareParameters() throws IOException
    {
        return null;    
    }
}
