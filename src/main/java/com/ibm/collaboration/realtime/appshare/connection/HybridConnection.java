package com.ibm.collaboration.realtime.appshare.connection;

import com.ibm.collaboration.realtime.appshare.host.Update;
import com.ibm.collaboration.realtime.appshare.host.UpdateContext;
import com.ibm.collaboration.realtime.appshare.message.Message;
import com.ibm.collaboration.realtime.appshare.p2p.network.IncomingConnManager;
import com.ibm.collaboration.realtime.appshare.p2p.network.IncomingSocketListener;
import com.ibm.collaboration.realtime.appshare.p2p.network.NetworkConnectionListener;
import com.ibm.collaboration.realtime.appshare.p2p.network.NetworkSocketWrapperImpl;
import com.ibm.collaboration.realtime.appshare.p2p.network.RegionHostConnection;
import com.ibm.collaboration.realtime.appshare.p2p.network.SocketWrapper;
import com.ibm.collaboration.realtime.appshare.p2p.protocol.ViewerEvent;
import com.ibm.rtc.meetings.appshare.statistics.StatisticTracker;
import com.ibm.sametime.appshare.model.BandwidthListener;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements a Connection that uses both client server and P2P techniques
 * to distribute the data.  P2P is carried out if the other end is taking part in a
 * Peer 2 Peer sharing session as well.
 */
public class HybridConnection implements Connection, IncomingSocketListener,
		NetworkConnectionListener, BandwidthListener {
	/**
	 * Manager object used to accept incoming socket connections.
	 */
	IncomingConnManager incManager = null;

	/**
	 * A reference to a lower level transport
	 */
	private Connection serverConn = null;

	/**
	 * A list of current peer to peer connections to viewers.
	 */
	private List<RegionHostConnection> P2PConnectionList = null;

	/**
	 * Since we may have peer to peer connections, we must cache the header
	 * update for any that come in.
	 */
	private Update headerUpdate = null;

	/**
	 * Since we may have peer to peer connections, we must cache the update context
	 * for any that come in.
	 */
	private UpdateContext updateContext = null;

	/**
	 * Since we may have a peer to peer connection we must keep the current screen state.
	 */
	private Update[] updateCache = null;

	/**
	 * List of listeners for network information.
	 */
	private List<NetworkConnectionListener> networkListeners = null;

	/**
	 * A flag indicating weather peer 2 peer shareing is allowed.  If it's not
	 * then there is no point in running the socket server needed to accept
	 * connections.
	 */
	private boolean p2pEnabled = true;

	/**
	 * Indicates what the maximum bandwidth can be on any given P2P
	 * connection.
	 */
	private int maxBandwidth = 0;

	/**
	 * The number of seconds between bandwidth calculations for peer 2
	 * peer connections.
	 */
	private int bandwidthInterval = 0;

	/**
	 * Tracks statistics relating to how the connection
	 */
	private StatisticTracker statTracker = null;

	/**
	 * Indicates if the statTracker should be used.
	 */
	private boolean shouldTrackStats = false;

	/**
	 * Buffer of possible P2P connections, while we're waiting for the
	 * sharing parameters.
	 */
	private final List<Socket> pendingSockets = new ArrayList<Socket>();

	/**
	 * Used to synchronize getting connections and getting the sharing parameters,
	 * in the event that the two get interleaved.
	 */
	private final Object socketMutex = new Object();

	/**
	 * Maps a P2P bandwidth tracker to it's associated RegionHostConnection.
	 */
	private final Map<EffectiveNetworkBandwidth, RegionHostConnection>  p2pBandwidthMap;

	/**
	 * local log variable
	 */
	private static Logger logger = Logger.getLogger(HybridConnection.class.getName());

	/**
	 * Initializes this Connection to handle P2P with the given server Connection.
	 * @param serverConn the server Connection to use for non P2P viewers
	 */
	public HybridConnection(final Connection serverConn) {
		this.serverConn = serverConn;
		// Viewer sockets are accepted on the incoming manager's thread while updates are sent on
		// the host's, so the list is synchronized and every iteration over it also locks the list
		// itself.
		P2PConnectionList = Collections
				.synchronizedList(new ArrayList<RegionHostConnection>());
		networkListeners = new ArrayList<NetworkConnectionListener>();
		// Bandwidth callbacks can arrive from any connection's tracker, so the map is synchronized
		// as well.
		p2pBandwidthMap = Collections
				.synchronizedMap(new HashMap<EffectiveNetworkBandwidth, RegionHostConnection>());
	}

	/**
	 * add a network listener for this connection
	 * @param netListener the listener to add
	 */
	public void addNetworkListener(final NetworkConnectionListener netListener) {
		networkListeners.add(netListener);
	}

	/**
	 * remove a network listener from this connection
	 * @param netListener the listener to remove
	 */
	public void removeNetworkListener(final NetworkConnectionListener netListener) {
		networkListeners.remove(netListener);
	}

	/**
	 * {@inheritDoc}
	 */
	public void addMessageListener(final Object listener) {
		serverConn.addMessageListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeMessageListener(final Object listener) {
		serverConn.removeMessageListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setConnectionListener(final ConnectionListener listener) {
		serverConn.setConnectionListener(listener);
	}

	/**
	 * Get the listener currently used for this connection.  This is so
	 * we can pass it along to the P2P connections created.
	 *
	 * {@inheritDoc}
	 */
	public ConnectionListener getConnectionListener() {
		return serverConn.getConnectionListener();
	}

	/**
	 * {@inheritDoc}
	 */
	public void init() throws IOException {
		// Must run before sharingStarted, which calls start on this manager when P2P is allowed.
		incManager = new IncomingConnManager(this);
	}

	/**
	 * Send a protocol message to the server.
	 * @param message The message to send
	 * @throws IOException
	 */
	public void sendMessage(final Message message) throws IOException {
		serverConn.sendMessage(message);
	}

	/**
	 * {@inheritDoc}
	 */
	public Properties getAppshareParameters() throws IOException {
		return serverConn.getAppshareParameters();
	}

	/**
	 * {@inheritDoc}
	 */
	public void destroy() {
		serverConn.destroy();
	}

	/**
	 * Starts accepting P2P connections if allowed, passes the start on to the
	 * server connection and reads the bandwidth and statistics settings.
	 *
	 * {@inheritDoc}
	 */
	public void sharingStarted(final Properties props) {
		// These casts assume the values are stored as Boolean and Integer objects; a missing key
		// unboxes null and throws NullPointerException, a String value throws ClassCastException.
		p2pEnabled = (Boolean) props.get("sharingP2PAllowed");
		if (p2pEnabled) {
			// only try and start up the socket server if we're enabled
			final int port = (Integer) props.get("sharingP2PPort");
			final String key = (String) props.get("sharingP2PKey");
			final int maxConnections = (Integer) props.get("sharingMaxP2PConn");

			incManager.start(port, key, maxConnections);
		}
		serverConn.sharingStarted(props);

		maxBandwidth = (Integer) props.get("perfMaxBandwidth");
		bandwidthInterval = (Integer) props.get("perfBandwidthInterval");

		if (props.containsKey("statisticTracker")) {
			statTracker = (StatisticTracker) props.get("statisticTracker");
			shouldTrackStats = true;
		}
	}

	/**
	 * Stops all P2P connections that were part of this meeting.
	 *
	 * {@inheritDoc}
	 */
	public void sharingStopped(final boolean sharingAbondoned) {
		serverConn.sharingStopped(sharingAbondoned);

		// The list also holds recorder connections, which are added whether or not P2P is allowed.
		synchronized (P2PConnectionList) {
			final Iterator<RegionHostConnection> iter = P2PConnectionList
					.iterator();
			while (iter.hasNext()) {
				final RegionHostConnection conn = iter.next();
				conn.stop();
				iter.remove();
			}
		}

		// This reads the flag set by the last sharingStarted, so the socket server is only
		// stopped if it could have been started.
		if (p2pEnabled) {
			incManager.stop();
		}

	}

	/**
	 * Send data to all viewers.
	 *
	 * {@inheritDoc}
	 */
	public void sendUpdate(final Update update) throws IOException {
		// The server always gets the update first; P2P viewers get it only while their connection
		// reports itself connected.
		serverConn.sendUpdate(update);

		// Held together with newConnectionMade, so a socket accepted while an update is sent is
		// either handed this update below or replays the context and cache that already hold it.
		synchronized (socketMutex) {
			synchronized (P2PConnectionList) {
				final Iterator<RegionHostConnection> iter = P2PConnectionList.iterator();
				while (iter.hasNext()) {
					final RegionHostConnection conn = iter.next();
					if (conn.isConnected()) {
						conn.addUpdate(update);
					} else {
						// Dead peers are pruned lazily here rather than when they drop, so the list
						// can hold stopped connections until the next update.
						iter.remove();
					}
				}
			}

			// type 6 is a host update, type 1 a screen update
			if (update.getType() == 6) {
				// get a handle on this in case any other clients want to view as well
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("HybridConnection.sendUpdate.HOST_UPDATE:"
						+ " new dimensions are <"
						+ update.getContext().getRowCount() + ","
						+ update.getContext().getColumnCount() + ">");
				}

				headerUpdate = update;
				updateContext = update.getContext();
				// The cache holds one slot per region in row-major order, for example 3 rows by 4
				// columns gives 12 slots. A new host update discards all earlier regions.
				updateCache = new Update[updateContext.getRowCount()
						* updateContext.getColumnCount()];
				processPendingSocketConnections();
			} else if (update.getType() == 1) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("HybridConnection.sendUpdate.SCREEN_UPDATE: update for region"
						+ " <" + update.getRow() + "," + update.getColumn() + ">");
				}

				// Row-major index: with 4 columns, region row 2, column 1 goes to slot 2*4+1 = 9. This
				// assumes a host update has already arrived; otherwise updateContext is null.
				final int offset = update.getRow() * updateContext.getColumnCount()
						+ update.getColumn();
				updateCache[offset] = update;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void newConnectionMade(final Socket viewer) {
		synchronized (socketMutex) {
			// A null context means no host update has arrived yet, so there is nothing to replay
			// to the viewer and it must wait in the queue.
			if (updateContext != null) {
				createNewConnection(viewer);
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("newConnectionMade: not ready for connection"
						+ " from " + viewer.getInetAddress().getHostAddress()
						+ ", so queuing it.");
				}

				pendingSockets.add(viewer);
			}
		}
	}

	/**
	 * Loop through any pending socket connections, and create them.
	 */
	private void processPendingSocketConnections() {
		// Only called while socketMutex is held, so no socket can be added to the list during this
		// loop.
		for (final Socket viewer : pendingSockets) {
			createNewConnection(viewer);
		}

		pendingSockets.clear();
	}

	/**
	 * Creates a P2P connection instance out of the viewer socket and adds it
	 * into the collection of connections.
	 * @param viewer the socket for the new connection
	 */
	private void createNewConnection(final Socket viewer) {
		// main connection properties
		final Properties connProps = new Properties();
		final SocketWrapper socket = new NetworkSocketWrapperImpl(viewer);

		final EffectiveNetworkBandwidth bandwidthTracker
			= new EffectiveNetworkBandwidth();
		// Registers this object so a drop to bandwidth range 0 reaches bandwidthChanged, which
		// looks the connection up by this tracker.
		bandwidthTracker.addBandwidthListener(this);

		connProps.put("ConnectionListener", this);
		connProps.put("ConnectionSocket", socket);
		connProps.put("ConnectionNumRegions", updateContext.getRowCount()
				* updateContext.getColumnCount());
		connProps.put("ConnectionBandCap", maxBandwidth);
		connProps.put("BandwidthInterval", bandwidthInterval);
		connProps.put("BandwidthTracker", bandwidthTracker);

		final RegionHostConnection newConn = new RegionHostConnection(connProps);
		// required for tracking which network connection
		// corresponds to which
		p2pBandwidthMap.put(bandwidthTracker, newConn);

		if (shouldTrackStats) {
			newConn.setStatisticTracker(statTracker);
		}

		// put initial update into the buffer
		newConn.addUpdate(headerUpdate);
		// A late joiner is primed with the header, then every region seen so far, then an
		// end-of-transaction marker, so it can draw the full current screen before live updates
		// follow. Regions never sent are skipped.
		for (int i = 0; i < updateCache.length; i++) {
			if (updateCache[i] != null) {
				newConn.addUpdate(updateCache[i]);
			}
		}

		newConn.addUpdate(Update.getEndTransactionUpdate());

		// Added only after the replay is queued, so a concurrent sendUpdate appends live updates
		// after the cached state.
		P2PConnectionList.add(newConn);
		newConn.start();

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("createNewConnection: connection started with"
				+ " " + viewer.getInetAddress().getHostAddress());
		}
	}

	/**
	 * Set up a connection to a recorder.
	 * @param sock the wrapper for the socket to use.
	 */
	public void recorderAdded(final SocketWrapper sock) {
		// main connection properties
		final Properties connProps = new Properties();

		connProps.put("ConnectionListener", this);
		connProps.put("ConnectionSocket", sock);
		// Unlike P2P viewers, this takes no lock and has no pending queue, so it fails if no host
		// update has arrived yet.
		connProps.put("ConnectionNumRegions", updateContext.getRowCount()
				* updateContext.getColumnCount());
		// 0 indicates we're not tracking bandwidth at all.
		connProps.put("ConnectionBandCap", 0);
		connProps.put("BandwidthInterval", 0);

		final RegionHostConnection newConn = new RegionHostConnection(
				connProps);

		// put initial update into the buffer
		newConn.addUpdate(headerUpdate);
		for (int i = 0; i < updateCache.length; i++) {
			if (updateCache[i] != null) {
				newConn.addUpdate(updateCache[i]);
			}
		}

		newConn.addUpdate(Update.getEndTransactionUpdate());

		P2PConnectionList.add(newConn);
		newConn.start();
	}

	/**
	 * sends this event up the list to the registered listeners
	 */
	public void remoteEventReceived(final ViewerEvent event) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(HybridConnection.class.getName(),
					"remoteEventReceived");
		}

		// The listener list is a plain ArrayList; adding or removing listeners while an event is
		// being delivered can throw ConcurrentModificationException.
		for (final NetworkConnectionListener listener : networkListeners) {
			listener.remoteEventReceived(event);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(HybridConnection.class.getName(),
				"remoteEventReceived");
		}
	}

	/**
	 * When a network's bandwidth changes we need to adjust the region blocking
	 * of the host.
	 */
	public void bandwidthChanged(final EffectiveNetworkBandwidth tracker,
			final int bandwidthRange) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("HybridConnection.bandwidthChanged:"
				+ " new bandwidth range is " + bandwidthRange);
		}
		if (bandwidthRange == 0) {
			// The mapping is removed even if the connection is kept, so a later zero range from
			// the same tracker stops nothing.
			final RegionHostConnection conn = p2pBandwidthMap
					.remove(tracker);

			// only stop connections that have not received any remote events yet
			if ((conn != null) && !conn.hasReceivedRemoteEvents()) {
				conn.stop();
			}
		}
	}
}
