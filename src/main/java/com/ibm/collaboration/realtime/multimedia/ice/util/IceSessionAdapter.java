package com.ibm.collaboration.realtime.multimedia.ice.util;

import com.ibm.ice.api.ICandidate;
import com.ibm.ice.api.MediaSession;
import com.ibm.ice.api.MediaSessionListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Drives one ICE media session through its steps: create (gather local candidates, then
 * sessionCreated so the SDP can be offered or accepted), start with the remote SDP (sessionReady
 * or sessionFailed) and close. The controller is the side that creates the session without a
 * remote SDP.
 */
public abstract class IceSessionAdapter implements MediaSessionListener {

	private static final Logger _logger = Logger.getLogger(IceSessionAdapter.class.getPackage().getName());

	private final InetSocketAddress _stunServer;
	private final Properties _properties = new Properties();
	private MediaSession _session = null;
	private String _remoteSdp = null;

	public IceSessionAdapter(InetSocketAddress stunServer) {
		_stunServer = stunServer;
	}

	public Properties getProperties() {
		return _properties;
	}

	public InetSocketAddress getStunServer() {
		return _stunServer;
	}

	public MediaSession getSession() {
		return _session;
	}

	public Map<Integer, Object[]> createSession() {
		return createSession(null);
	}

	/**
	 * Creates the session; returns each component's local candidate as { address, port }, or null
	 * when no session could be created (sessionFailed has then been called).
	 */
	public Map<Integer, Object[]> createSession(String sdp) {
		// Kept so startSession() can later negotiate with the SDP given here. A null SDP makes
		// this side the controller.
		_remoteSdp = sdp;
		try {
			_session = new MediaSession(this, sdp == null);
		} catch (IOException e) {
			if (_logger.isLoggable(Level.WARNING))
				_logger.warning("[ICE] media session not created: " + e.getLocalizedMessage());
			sessionFailed();
			return null;
		}
		// Insertion order keeps the component order of the local candidates; each value holds the
		// host address as text and the port as Integer.
		Map<Integer, Object[]> result = new LinkedHashMap<Integer, Object[]>();
		for (Map.Entry<Integer, ? extends ICandidate> e : _session.getLocalCandidates().entrySet()) {
			InetSocketAddress address = e.getValue().getAddress();
			result.put(e.getKey(), new Object[] { address.getAddress().getHostAddress(), Integer.valueOf(address.getPort()) });
		}
		// Called only on success and after every candidate is collected, so the subclass can build
		// its SDP.
		sessionCreated();
		return result;
	}

	public String getSDP(int streamType) {
		return _session.getSDP(0);
	}

	/** Starts the negotiation with the remote SDP received when the session was created. */
	public void startSession() {
		startSession(_remoteSdp);
	}

	/**
	 * Needs createSession to have succeeded. Any exception, a NullPointerException from a missing
	 * session included, ends in sessionFailed, and sessionReady is then not called.
	 */
	public void startSession(String sdp) {
		try {
			_session.start(sdp);
		} catch (Exception e) {
			if (_logger.isLoggable(Level.WARNING))
				_logger.warning("[ICE] media session negotiation failed: " + e.getLocalizedMessage());
			sessionFailed();
			return;
		}
		sessionReady();
	}

	/**
	 * A second call does nothing; the field is cleared so later calls see no session.
	 */
	public void closeSession() {
		if (_session != null) {
			_session.close();
			_session = null;
		}
	}

	public abstract void sessionCreated();

	public abstract void sessionReady();

	public abstract void sessionFailed();
}
