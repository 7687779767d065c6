/*
 * Streams screen-region images, cursor changes, share-size headers and frame-complete markers to
 * one remote viewer over a socket, and reads that viewer's acknowledgements and input events back.
 * Producers call addUpdate, which stores work in per-region containers or single-slot fields and
 * wakes the outgoing thread through CONN_MUTEX. The outgoing thread writes the header, then at
 * most one update per region, then the mouse event, then a frame-complete marker, giving each an
 * increasing host stamp. The incoming thread reads viewer events, advances the viewer stamp on
 * acknowledgements, feeds round-trip timings to the bandwidth tracker and passes other events to
 * the listener. The outgoing thread blocks while more than THRESHOLD stamps are unacknowledged
 * and, when capped, while bytes counted this second exceed the cap.
 */
package com.ibm.collaboration.realtime.appshare.p2p.network;

import com.ibm.collaboration.realtime.appshare.host.Update;
import com.ibm.collaboration.realtime.appshare.host.UpdateContext;
import com.ibm.collaboration.realtime.appshare.p2p.protocol.FrameCompleteEvent;
import com.ibm.collaboration.realtime.appshare.p2p.protocol.HeaderEvent;
import com.ibm.collaboration.realtime.appshare.p2p.protocol.ImageUpdateEvent;
import com.ibm.collaboration.realtime.appshare.p2p.protocol.MouseUpdateEvent;
import com.ibm.collaboration.realtime.appshare.p2p.protocol.ViewerEvent;
import com.ibm.rtc.meetings.appshare.statistics.StatisticTracker;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * A connection to a remote user that is running a P2P viewer session
 * 
 * 
 */
public class RegionHostConnection {

	Thread outgoingThread;
	Thread incomingThread;

	DataInputStream inputStream;
	DataOutputStream outputStream;

	SocketWrapper connectedSocket;

	/**
	 * Volatile so the outgoing thread sees an array swapped in by a share reset; that thread reads
	 * the reference once per pass into a local.
	 */
	private volatile RegionContainer[] regionContainers;
       
	OutgoingRunnable outgoingRunnable;
	IncomingRunnable incomingRunnable;

	/**
	 * Last stamp the viewer acknowledged; the gap to currentHostStamp limits how many sent packets
	 * may be unacknowledged.
	 */
	private int currentViewerStamp = 0;
	/**
	 * Next stamp to assign; every header, image, mouse and frame-complete event written consumes
	 * one.
	 */
	private int currentHostStamp = 0;

	private NetworkConnectionListener connListener = null;

	/**
	 * Single-slot mailboxes: a newer event replaces an unsent one, so only the latest cursor and
	 * size reach the viewer.
	 */
	private MouseUpdateEvent mouseEvent = null;
	private HeaderEvent headerEvent = null;

	private Object MOUSE_MUTEX = new Object();
	private Object HEADER_MUTEX = new Object();
	private Object CONN_MUTEX = new Object();
	private Object VIEWER_MUTEX = new Object();

	/**
	 * Largest allowed gap between host and viewer stamps; with host 15 and viewer 4 the gap is 11,
	 * so the outgoing thread waits.
	 */
	private static final int THRESHOLD = 10;

	/**
	 * Column count from the last share reset, used to turn a row and column into a flat region
	 * index.
	 */
	private int columnCount = 0;
	/**
	 * Compared with each mouse update's id to choose between a position-only event and one
	 * carrying the cursor image.
	 */
	private long lastMouseId = -1;

	private boolean sendFrameCompleteEvent = false;

	// Bandwidth capping data
	private boolean isBandwidthCapped = false;
	/**
	 * Bytes allowed per one-second timer period; zero means uncapped.
	 */
	private int bandwidthCap = 0;
	/**
	 * Bytes written and not yet drained by the once-a-second timer task.
	 */
	private int totalOutstanding = 0;

	// Key names in properties
	public static final String CONNECTION_LISTENER = "ConnectionListener";
	public static final String CONNECTION_SOCKET = "ConnectionSocket";
	public static final String NUMBER_REGIONS = "ConnectionNumRegions";
	public static final String BANDWIDTH_CAP = "ConnectionBandCap";
	public static final String BANDWIDTH_INTERVAL = "BandwidthInterval";
	public static final String BANDWIDTH_TRACKER = "BandwidthTracker";

	private Logger logger = Logger.getLogger(RegionHostConnection.class.getName());

	/**
	 * True when the frame-complete marker was the last event written, so two markers are never
	 * sent back to back.
	 */
	private boolean isFrameLastSent = false;

	/**
	 * May be null, in which case no bandwidth samples are recorded.
	 */
	private final EffectiveNetworkBandwidth  bandwidthTracker;
	
    private boolean receivedRemoteEvents = false;
	
	private StatisticTracker statTracker = null;
	
	private boolean shouldTrackStats = false;
	
	/**
	 * Filled in from a type 6 viewer event and copied onto every later remote event.
	 */
	private String remoteUserId = null;
	
	/**
	 * 
	 * Little container class to hold packet info
	 * 
	 */
	private final class PacketInfo { 
		
		/**
		 * Bytes written for one image packet, and the time the write returned, kept until the
		 * viewer acknowledges that stamp.
		 */
		public final int size;
		public final long createTime;
		
		PacketInfo(final int size, final long createTime) {
			this.size = size;
			this.createTime = createTime;
		}
	}
	
	/**
	 * 
	 * Map of outstanding packets that allows us to gather bandwidth statistics
	 * 
	 */
	private final Map<Integer, PacketInfo>  outstandingPacketMap = Collections.synchronizedMap(new HashMap<Integer, PacketInfo>());			

	/**
	 * Constructor
	 * @param properties connection settings keyed by the constants of this class
	 */
	public RegionHostConnection(Properties properties) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(RegionHostConnection.class.getName(), "constructor");
		}
		
		this.connListener = (NetworkConnectionListener)properties.get(CONNECTION_LISTENER);
		this.connectedSocket = (SocketWrapper)properties.get(CONNECTION_SOCKET);
		this.bandwidthTracker = (EffectiveNetworkBandwidth)properties.get(BANDWIDTH_TRACKER);
		
		// Both entries must be Integer values; a missing entry makes unboxing throw. A cap of zero
		// or less leaves the connection uncapped.
		int bandwidth = ((Integer)properties.get(BANDWIDTH_CAP)).intValue();
		int count = ((Integer)properties.get(NUMBER_REGIONS)).intValue();
		
		if(bandwidth > 0) {
			this.isBandwidthCapped = true;
			this.bandwidthCap = bandwidth;
		}
		
		// Containers made here get no statistic tracker; only containers created during a later
		// share reset, after setStatisticTracker, receive it.
		regionContainers = new RegionContainer[count];
		
		for(int i=0; i<count; i++) {
			regionContainers[i] = new RegionContainer(i);
		}
		
		// A failure here is only logged and the streams stay null, so both threads end on their
		// first read or write.
		try {
			inputStream = new DataInputStream(connectedSocket.getInputStream());
			outputStream = new DataOutputStream(new BufferedOutputStream(connectedSocket.getOutputStream()));
		} catch (IOException e) {
			if(logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Failure to get streams from socket", e);
			}
		}
		
		outgoingRunnable = new OutgoingRunnable();
		incomingRunnable = new IncomingRunnable();
		
		// Threads are built here but run only after start(), which can be called once since a
		// thread cannot be restarted.
		outgoingThread = new Thread(outgoingRunnable, "Outgoing Host Thread");
		incomingThread = new Thread(incomingRunnable, "Incoming Host Thread");
		
        // Daemon threads, so an open connection never keeps the JVM alive.
        outgoingThread.setDaemon(true);
        incomingThread.setDaemon(true);

        if(logger.isLoggable(Level.FINER)) {
			logger.exiting(RegionHostConnection.class.getName(), "constructor");
		}

	}
	
	/**
	 * Sets a statistics tracker
	 * @param tracker StatisticsTracker
	 */
	public void setStatisticTracker(StatisticTracker tracker) {
		this.statTracker = tracker;
		
		this.shouldTrackStats = true;
		
		// The wait statistic is posted by waitForUpdate each time it blocks.
		this.statTracker.registerStatistic("p2pConnKeyframeUsed", "P2P Conn Keyframe Used Count");
		this.statTracker.registerStatistic("p2pConnWaitForUpdateCount", "P2P Conn Wait Count");
		
			
	}

	/**
	 * Start the threads that process incoming and outgoing events 
	 */
	public void start() {
		outgoingThread.start();
		incomingThread.start();
	}

	/**
	 * Stop this object.
	 */
	public void stop() {
		// Closing the socket makes isConnected false, which ends both thread loops; an error while
		// closing is ignored.
		if (connectedSocket.isConnected()) {
			try {
				connectedSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * @return true if this object is still connected
	 */
	public boolean isConnected() {
		boolean result = true;
		
		if(connectedSocket.isClosed() || !connectedSocket.isConnected()) {
			result = false;
		}
	
		return result;
	}
	
	/**
	 * Overwrites any pending mouse event that the outgoing thread has not sent yet.
	 */
	private void addMouseEvent(MouseUpdateEvent mouseEvent) {
		synchronized(MOUSE_MUTEX) {
			this.mouseEvent = mouseEvent;
		}
	}

	/**
	 * regionIndex must lie within the current container array, whose size changes on a share
	 * reset.
	 */
	public boolean isKeyframeNeeded(int regionIndex) {
		return	regionContainers[regionIndex].isKeyframeNeeded();
	}

	/**
	 * True if the connection has had owner events (mouse, keyboard)
	 * @return boolean
	 */
	public synchronized boolean hasReceivedRemoteEvents() {
		return receivedRemoteEvents;
	}

	/**
	 * Set true if we have received owner events
	 * @param receivedRemoteEvents boolean
	 */
	private synchronized void setReceivedRemoteEvents(boolean receivedRemoteEvents) {
		this.receivedRemoteEvents = receivedRemoteEvents;
	}

	/**
	 * Add an update to the connection.  This will tell the other side
	 * that there is something interesting to look at. The interesting event
	 * is always queued to the correct areas.  Other Threads are only processing
	 * this when they are ready.
	 */

	public void addUpdate(Update update) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(RegionHostConnection.class.getName(), "addUpdate");
		}

		// Share size and grid reset
		if (update.getType() == 6) {
			// Type 6 resets the grid: a new header is queued, and every container is cleared so
			// updates from the old layout are dropped.
			UpdateContext context = update.getContext();
			
			if(logger.isLoggable(Level.FINE))
				logger.fine("Resetting Share Size to [" + context.getShareWidth() + "," + context.getShareHeight() + "], Grid Size to [" + context.getRowCount() + "," + context.getColumnCount() + ']');
			

			this.columnCount = context.getColumnCount();
			this.headerEvent = new HeaderEvent(context.getShareWidth(), context.getShareHeight());

			// Do we need to re-allocate our array
			RegionContainer[] containers = regionContainers;
			// For 4 rows by 5 columns the grid needs 20 cells; an array of 20 is reused and
			// cleared, otherwise a new array of empty slots is filled below.
			if((context.getRowCount()*context.getColumnCount()) != containers.length) {
				containers = new RegionContainer[context.getRowCount()*context.getColumnCount()];
			}

			// Clear our regions
			for(int i=0; i<containers.length; i++) {
				if(containers[i] == null) {
					containers[i] = new RegionContainer(i);
					
					if(shouldTrackStats) {
						containers[i].setStatisticTracker(statTracker);
					}
				} else {
					containers[i].clear();
				}
			}
			// Published only after every slot is filled, so the outgoing thread never meets a null
			// container.
			regionContainers = containers;

		// Screen update
		} else if (update.getType() == 1) {
			// Row-major index: row 2, column 3 in a 5-column grid gives 2*5+3 = 13.
			int regionIndex = update.getRow()*this.columnCount + update.getColumn();

			// If this update is within our region range...
			if(regionIndex >= 0 && regionIndex < regionContainers.length) {

				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("Adding Screen Update to region [" + regionIndex + "]");
				}

				regionContainers[regionIndex].addWindowUpdate(update);

			} else {
				if(logger.isLoggable(Level.FINE)) {
					logger.fine("Tried to add Screen Update to region [" + regionIndex + "], but only " + regionContainers.length + " regions.");
				}
			}
		// Mouse update
		} else if(update.getType() == 2) {
			
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Adding Mouse Update");
			}
			
			// If we are getting the same cursor over and over again, ugh, only send
			// down the start of the cursor.
			if(update.getId() == lastMouseId) {
				// A repeat of the last cursor id sends only the position, leaving out the cursor
				// image bytes.
				addMouseEvent(new MouseUpdateEvent(update.getX(), update.getY()));
			} else {
				addMouseEvent(new MouseUpdateEvent(update.getKeyframeBytes(), update.getX(), update.getY()));
			}

		// Frame complete
		} else if( update.getType() == 4 ) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Adding frame Complete Event");
			}

			sendFrameCompleteEvent = true;
		}

		// Wakes the outgoing thread from its idle wait for every update, whatever its type.
		synchronized(CONN_MUTEX) {
			CONN_MUTEX.notifyAll();
		}

		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(RegionHostConnection.class.getName(), "addUpdate");
		}

	}

	/**
	 * Wait for updates in the event we are sending down tons of those too fast.
	 */
	private void waitForUpdate() {

		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Wait for Update (" + (currentHostStamp-currentViewerStamp) + ")");
		}

		// The gap is re-checked after each wake; the 2-second timeout means a stalled viewer or a
		// lost notify still leads to a re-check, and a disconnect ends the loop.
		while( ((currentHostStamp-currentViewerStamp) > THRESHOLD) && isConnected()) {

			if(shouldTrackStats) {
				statTracker.postUpdate("p2pConnWaitForUpdateCount", (currentHostStamp-currentViewerStamp));
			}
			
			synchronized(VIEWER_MUTEX)
			{
				try
				{
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("Waiting for Viewer");
					}
	
					VIEWER_MUTEX.wait(2000);
				}
				catch(Throwable t)
				{
					break;
				}
			}
		}
	}

	/**
	 * The thread class that is used to send stuff.  Tries to queue up images so that if we can't send
	 * anything down then there is something to queue up if going slower.
	 * 
	 */
	private class OutgoingRunnable implements Runnable {

		/**
		 * Constructor
		 */
		public OutgoingRunnable() {
			super();
		}

		/**
		 * the run method of the thread.  Continuously loops.  Sends out the header
		 * if there is one, then loops through all of the regions sending the next
		 * update of each, then sends out the mouse event if there is one and
		 * finally a frame complete event if one is pending.
		 */
		public void run() {
			if(logger.isLoggable(Level.FINER)) {
				logger.entering(RegionHostConnection.class.getName(), "OutgoingRunnable::run()");
			}
			
			Timer bandwidthTimer = null;
			// The timer drains the byte count once per second, first after one second, and only
			// exists when a cap is set.
			if(bandwidthCap > 0) {
				bandwidthTimer = new Timer("P2P Bandwidth Timer", true);
				bandwidthTimer.scheduleAtFixedRate(new BandwidthTimerTask(), 1000l, 1000l);
			}
			
			try {
				while(isConnected()) {
					
					// Send the header event
					if (headerEvent != null) {

						synchronized(HEADER_MUTEX) {
							if (logger.isLoggable(Level.FINEST)) {
								logger.finest("Sending Header Event (" + currentHostStamp + ")");
							}

							headerEvent.setTimestamp(currentHostStamp++);
							headerEvent.output(outputStream);
							isFrameLastSent = false;

							headerEvent = null;
						}
					}
					boolean idle = true;
					// A local copy keeps a reset during this pass from changing the array being
					// walked.
					RegionContainer[] containers = regionContainers;
					for(int i=0; i<containers.length; i++) {
						ImageUpdateEvent event = null;
						
						// We are just getting one update, but putting it in another method
						synchronized( HEADER_MUTEX) {
							if(containers[i].hasUpdates()) {
								
								event = containers[i].getUpdate();
							}
						}

						// We have an update
						if(event != null) {
							idle = false;
							// The stamp used here is currentHostStamp-1 after the increment, which
							// is the key stored in the outstanding map below.
							event.setTimestamp(currentHostStamp++);

							if (logger.isLoggable(Level.FINER)) {
								logger.finest("Sending Image Update for region (" + i + ") with stamp: " + currentHostStamp);
							}

							int bytesWritten = event.output(outputStream);
							// Taken after the write returns, so the sample covers only the time
							// from write to acknowledgement.
							long createTime = System.currentTimeMillis();

							PacketInfo packetInfo = new PacketInfo(bytesWritten, createTime);
							
							outstandingPacketMap.put(currentHostStamp-1, packetInfo);
							
							isFrameLastSent = false;
							
							// Let's compute when we will pause if we are bandwidth capped
							if(isBandwidthCapped) {
								// May sleep until the timer drains enough bytes.
								checkForPauseNeeded(bytesWritten);
							}
							
							// Wait for an update to come back from the client.
							waitForUpdate();
						}
					}

					synchronized(MOUSE_MUTEX) {
						if (mouseEvent != null) {
							if (logger.isLoggable(Level.FINEST)) {
								logger.finest("Sending Mouse Event");
							}

							mouseEvent.setTimestamp(currentHostStamp++);
							mouseEvent.output(outputStream);
							isFrameLastSent = false;

							mouseEvent = null;

						}
					}

					// A marker is sent only if something else was written since the previous
					// marker.
					if( sendFrameCompleteEvent && !isFrameLastSent ) {
						if (logger.isLoggable(Level.FINEST)) {
							logger.finest("Sending Frame Complete Event");
						}
						
						FrameCompleteEvent frameCompleteEvent = new FrameCompleteEvent();
						frameCompleteEvent.setTimestamp(currentHostStamp++);
						frameCompleteEvent.output(outputStream);

						isFrameLastSent = true;
						sendFrameCompleteEvent = false;
					}

					// If there is nothing to send we can wait
					if(idle) {
						try {
							synchronized( CONN_MUTEX ) {
								CONN_MUTEX.wait(2000);
							}
						} catch (InterruptedException e) {
						}
					}
				}
			} catch(Throwable th) {
				if(logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Outgoing host thread ended with an error", th);
				}
				// Any error, including a failed write, closes the socket, which also ends the
				// incoming thread.
				stop();

			} finally {
				if(bandwidthTimer != null) {
					// The timer thread would otherwise keep running after this connection ends.
					bandwidthTimer.cancel();
				}
			}
			
			if(logger.isLoggable(Level.FINER)) {
				logger.exiting(RegionHostConnection.class.getName(), "OutgoingRunnable::run");
			}

		}
	}

	/**
	 * 
	 * The thread that receives remote control events 
	 * 
	 */
	private class IncomingRunnable implements Runnable {

		/**
		 * Constructor
		 */
		public IncomingRunnable() {
			super();
		}

		/**
		 * the run method of the thread that loops while connected and processes viewer events.
		 * Moves the current viewer stamp when the viewer acknowledges an update, records the
		 * remote user id, and passes all other events to the connection listener.
		 */
		public void run() {
			if(logger.isLoggable(Level.FINER)) {
				logger.entering(RegionHostConnection.class.getName(), "IncomingRunnable::run");
			}
			
			while(isConnected()) {

				try {
					// Each viewer event starts with an int type; ViewerEvent then reads the rest
					// of its fields from the stream.
					int eventType = inputStream.readInt();

					ViewerEvent event = new ViewerEvent(eventType);
					event.input(inputStream);

					// Viewer acknowledges an update
					if(eventType == 1) {
						// The acknowledged stamp narrows the gap that waitForUpdate checks.
						currentViewerStamp = event.sequenceId;

						if (logger.isLoggable(Level.FINEST)) {
							logger.finest("Viewer Stamp: " + currentViewerStamp);
						}
						
						// Pull the packet info out of the map of outstanding packets
						PacketInfo packetInfo = outstandingPacketMap.remove(Integer.valueOf(currentViewerStamp));
						
						if( packetInfo != null && bandwidthTracker != null) {
							// The elapsed milliseconds and packet size form one sample of the
							// effective bandwidth.
							long elapsedTime = (System.currentTimeMillis()-packetInfo.createTime);
							bandwidthTracker.addNetworkData(packetInfo.size, elapsedTime);
						} 
					// Viewer reports the remote user id
					} else if (eventType == 6) {
						remoteUserId = event.driverId;
					} else {
						if (logger.isLoggable(Level.FINER)) {
							logger.finer("Remote Control Event Received - " + event.eventType);
						}
						
						setReceivedRemoteEvents(true);
						
						// Events are tagged with the last reported user id, which stays null until
						// a type 6 event arrives.
						event.driverId = remoteUserId;
						
						connListener.remoteEventReceived(event);
					}

					// Any viewer event wakes a waiting outgoing thread so it re-checks the stamp
					// gap.
					synchronized( VIEWER_MUTEX ) {
						VIEWER_MUTEX.notifyAll();
					}
				}
				catch(Throwable th) {
					// Any read error, including the socket being closed, ends this thread.
					break;
				}
			}
			if(logger.isLoggable(Level.FINER)) {
				logger.exiting(RegionHostConnection.class.getName(), "IncomingRunnable::run");
			}
		}
	}
	
	/**
	 * 
	 * Checks if we need to pause
	 * 
	 * @param amountWritten - number of bytes written
	 */
	private void checkForPauseNeeded(int amountWritten) {
		// With a cap of 100000, writes of 60000 and 50000 give 110000, so the caller sleeps in 500
		// ms steps until the timer brings the total to 10000.
		totalOutstanding += amountWritten;
		
		while(totalOutstanding > bandwidthCap) {
			try {
				Thread.sleep(500l);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 
	 * Timer task that is ran to take consideration for our bandwidth cap.  Every one second,
	 * it subtracts the bandwidth cap from our outstanding bytes.
	 * 
	 */
	private class BandwidthTimerTask extends TimerTask {
		
		public void run() {
			
			// One cap is removed per second: 110000 becomes 10000, while 30000 becomes -70000 and
			// is clamped to zero below.
			if(totalOutstanding > 0) {
				totalOutstanding = totalOutstanding-bandwidthCap;
			}
			
			if(totalOutstanding < 0) {
				totalOutstanding = 0;
			}
			
		}
	}
}
