/*
 * Builds the Windows hosting setup. init loads the native library through a loader given the
 * string table from the properties. It then creates the capturer, bandwidth tracker, region
 * factory and selector, hybrid grabber, mouse capturer, toolbar, app tracker and selection
 * service, and applies the properties last. createConnections hands the bandwidth tracker to a
 * default configuration, which builds the connection. Hosting is fully supported on Windows and
 * not supported anywhere else.
 */
package com.ibm.sametime.appshare.host.windows;

import com.ibm.collaboration.realtime.appshare.Host;
import com.ibm.collaboration.realtime.appshare.host.ClassConfiguration;
import com.ibm.collaboration.realtime.appshare.host.DefaultClassConfiguration;
import com.ibm.collaboration.realtime.appshare.host.grabbers.HybridGrabber;
import com.ibm.collaboration.realtime.appshare.host.regionselectors.CompletePassRegionSelector;
import com.ibm.collaboration.realtime.appshare.host.regionselectors.RegionFactoryImpl;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The Windows configuration: capture, change detection, compression, window tracking, cursor and
 * toolbar come from the native library, wired to the hybrid grabber.
 */
public class WindowsClassConfiguration extends ClassConfiguration {

	public void init(Properties props) throws IOException {
		try {
			// The cast is unchecked: a table of another class throws ClassCastException, which the
			// RuntimeException branch below reports.
			libLoader = new WindowsLibLoader((Hashtable<String, String>) props.get(PROPERTY_STRING_TABLE));
			loadNativeLibrary();
		} catch (RuntimeException e) {
			throw new IOException("native library not loaded: " + e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			throw new IOException("native library not loaded: " + e.getMessage());
		}
		NativeCapturer nativeCapturer = new NativeCapturer();
		bandwidthTracker = new EffectiveNetworkBandwidth();
		regionFactory = new RegionFactoryImpl();
		regionSelector = new CompletePassRegionSelector();
		grabber = new HybridGrabber(nativeCapturer);
		mouseCapturer = new NativeMouseCapturer();
		toolbar = new NativeToolbar();
		appTracker = new AppTrackManager();
		selectionService = new NativeSelectionService();
		setClassesFromProperties(props);
	}

	public void createConnections(Properties props) throws IOException {
		DefaultClassConfiguration connections = new DefaultClassConfiguration();
		// The tracker is handed over before the connection is built.
		connections.setBandwidthTracker(bandwidthTracker);
		connections.createConnections(props);
		connection = connections.getConnection();
	}

	public void destroy() {
		// toolbar stays null when init failed before creating it.
		if (toolbar != null) {
			toolbar.destroy();
		}
	}

	protected boolean isPreferredOS(String osName) {
		return osIsSupported("windows", osName);
	}

	protected void determineAvailability(String osInfo) {
		// On a Windows OS string, hosting is fully supported with no specific reason. On any other
		// OS string, hosting is not supported and the reason given is the OS.
		setAvailability(isPreferredOS(osInfo) ? Host.HOSTING_FULLY_SUPPORTED : Host.HOSTING_NOT_SUPPORTED);
		setAvailabilityReason(isPreferredOS(osInfo) ? Host.REASON_NOT_SPECIFIED : Host.REASON_OS_NOT_SUPPORTED);
	}
}
