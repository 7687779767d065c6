package com.ibm.collaboration.realtime.appshare.connection;

import com.ibm.collaboration.realtime.appshare.message.Message;
import com.ibm.collaboration.realtime.appshare.spi.Transport;
import com.ibm.rtc.meetings.appshare.statistics.StatisticTracker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ASConnection implementation for a Viewer that sends its messages through a ServletConnection
 */
public class ViewerPullConnection extends ASConnection {

	private final ServletConnection httpConnection;
	private boolean isStarted = false;

	// Constants
	private final static Logger logger = Logger.getLogger(ViewerPullConnection.class.getName());

	/**
	 * Constructor to initialize values and neccessary references
	 */
	public ViewerPullConnection(Transport transport, ServletConnection conn, String sessionId, Properties props) {
		super(transport);
		httpConnection = conn;
	}

	/**
	 * Initialize (open) the connection.
	 * 
	 * @throws IOException
	 *             when connection has an I/O error
	 */
	public void init() throws IOException {
		super.init();
		setStarted(true);
	}

	/**
	 * Destroy (close) the connection.
	 */
	public void destroy() {
		super.destroy();
		setStarted(false);
	}

	/**
	 * Passes the statistic tracker and nonce from the sharing parameters to the servlet connection.
	 */
	public void sharingStarted(Properties appshareParameters) {
		super.sharingStarted(appshareParameters);

		if (appshareParameters.containsKey("statisticTracker")) {
			StatisticTracker tracker = (StatisticTracker) appshareParameters.get("statisticTracker");
			httpConnection.setStatisticTracker(tracker);
		}
		if (appshareParameters.containsKey("nonce")) {
			// A missing "hasAuthCookies" yields Boolean.valueOf(null), which is false.
			String boolString = (String) appshareParameters.get("hasAuthCookies");

			if (logger.isLoggable(Level.FINE))
				logger.fine("sharingStarted: found nonce[" + (String) appshareParameters.get("nonce") + "] hasAuthCookies is [" + boolString + "] boolean value is [" + Boolean.valueOf(boolString) + "]");

			// Only sent when a nonce is present; otherwise the servlet connection's nonce is left
			// unchanged.
			httpConnection.setNonce((String) appshareParameters.get("nonce"), Boolean.valueOf(boolString));
		}

	}

	/**
	 * Send this message to the remote peer.
	 * 
	 * @param message
	 * @throws IOException
	 */
	public void sendMessage(Message message) throws IOException {
		// Messages sent before init() or after destroy() are silently dropped.
		if (isStarted()) {
			try {
				// A stopHosting message goes out as an HTTP delete, and every other message as a
				// post.
				if (message.getMessageType().equals("stopHosting")) {
					httpConnection.deleteMessage(message);
				} else {
					httpConnection.postMessage(message);
				}
			} catch (AuthenticationRequiredException e) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("AuthenticationRequiredException - sendMessage--Authentication Failed -- probably got an LTPA token timeout");
				// Failures are not rethrown. The connection is disconnected with 401 for an
				// authentication failure, or -1 for any other I/O error.
				disconnect(HttpURLConnection.HTTP_UNAUTHORIZED);
			} catch (IOException e) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("IOException - sendMessage--IO Exception sending message;Disconnecting after retries.");
				disconnect(-1);
			}
		}
	}

	/**
	 * Retrieves the appshare parameters through the servlet connection.
	 */
	public Properties getAppshareParameters() throws IOException {

		Properties appshareParameters = null;

		if (isStarted()) {
			try {
				// Returns null when the connection is not started or authentication fails. Other
				// IOExceptions propagate to the caller.
				appshareParameters = httpConnection.getAppshareParameters();
			} catch (AuthenticationRequiredException e) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("AuthenticationRequiredException - getAppshareParameters --Authentication Failed -- probably got an LTPA token timeout");
				disconnect(HttpURLConnection.HTTP_UNAUTHORIZED);
			}
		}

		return appshareParameters;
	}

	/**
	 * Get the started status
	 */
	synchronized private boolean isStarted() {
		return isStarted;
	}

	/**
	 * Set the started status
	 */
	synchronized private void setStarted(boolean b) {
		isStarted = b;
	}
}
