/*
 * Builds the host's service set on plain Java. init fills the region factory, selector, grabber,
 * change detector, compressor, selection service and bandwidth tracker with defaults, then applies
 * setClassesFromProperties. Only if no capturer is set after that does init fall back to an AWT
 * robot. createConnections picks the transport, and destroy releases captures. Availability is not
 * supported when headless; it is full where osIsSupported does not match windows and partial where
 * it does.
 */
package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.Host;
import com.ibm.collaboration.realtime.appshare.connection.ASConnection;
import com.ibm.collaboration.realtime.appshare.connection.HTTPConnection;
import com.ibm.collaboration.realtime.appshare.connection.HybridConnection;
import com.ibm.collaboration.realtime.appshare.connection.NullTransport;
import com.ibm.collaboration.realtime.appshare.connection.SocketTransport;
import com.ibm.collaboration.realtime.appshare.connection.ViewerPullConnection;
import com.ibm.collaboration.realtime.appshare.host.grabbers.DefaultRegionGrabber;
import com.ibm.collaboration.realtime.appshare.host.regionselectors.CompletePassRegionSelector;
import com.ibm.collaboration.realtime.appshare.host.regionselectors.DefaultRegionFactoryImpl;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;

import java.awt.AWTException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.Properties;

/**
 * The portable configuration: screen areas captured through AWT, tiles compared with EdgeCompare
 * and compressed to PNG, regions chosen a complete pass at a time. Used where the native capture
 * library is not available.
 */
public class DefaultClassConfiguration extends ClassConfiguration {

	public void init(Properties props) throws IOException {
		regionFactory = new DefaultRegionFactoryImpl();
		regionSelector = new CompletePassRegionSelector();
		grabber = new DefaultRegionGrabber();
		changeDetector = new EdgeCompare();
		compressor = new PNGCompressor();
		selectionService = new DefaultSelectionService();
		bandwidthTracker = new EffectiveNetworkBandwidth();
		// Runs after the defaults, so anything it sets replaces them.
		setClassesFromProperties(props);
		if (capturer == null) {
			try {
				capturer = new RobotCapturer();
			} catch (AWTException e) {
				// Wrapped so callers of init handle only IOException; only the message is kept.
				throw new IOException("screen capture not available: " + e.getMessage());
			}
		}
	}

	/**
	 * Opens the connection named by "connectionType": "socket" joins the sharing channel over TCP,
	 * anything else goes through the meeting server's servlet at "url".
	 */
	public void createConnections(Properties props) throws IOException {
		// The literal comes first, so a missing property (null) takes the HTTP branch.
		if ("socket".equals(props.getProperty("connectionType"))) {
			connection = new ASConnection(new SocketTransport(props));
		} else {
			// The tracker travels in the same properties that the HTTP and pull connections
			// receive.
			props.put("bandwidthTracker", bandwidthTracker);
			HTTPConnection http = new HTTPConnection(props.getProperty("url"), props);
			ViewerPullConnection server = new ViewerPullConnection(new NullTransport(), http, props.getProperty("meetingId"), props);
			// The pull connection is initialised before it is wrapped; the wrapper's own init
			// below follows in either branch.
			server.init();
			connection = new HybridConnection(server);
		}
		connection.init();
	}

	public void destroy() {
		if (capturer != null) {
			capturer.cleanupScreenCaptures();
		}
	}

	protected boolean isPreferredOS(String osName) {
		return !osIsSupported("windows", osName);
	}

	protected void determineAvailability(String osInfo) {
		// AWT screen capture needs a display, so a headless JVM cannot host.
		if (GraphicsEnvironment.isHeadless()) {
			setAvailability(Host.HOSTING_NOT_SUPPORTED);
			setAvailabilityReason(Host.REASON_OS_NOT_SUPPORTED);
		} else {
			setAvailability(isPreferredOS(osInfo) ? Host.HOSTING_FULLY_SUPPORTED : Host.HOSTING_PARTIALLY_SUPPORTED);
			setAvailabilityReason(Host.REASON_NOT_SPECIFIED);
		}
	}
}
