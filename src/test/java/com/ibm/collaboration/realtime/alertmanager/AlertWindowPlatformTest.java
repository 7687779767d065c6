/*
 * Starts the platform on the display this test thread owns, and saves settings for one alert key
 * so that its window appears at once and stays open. It then posts an alert-user event to the
 * message processor, carrying an AlertInfo under "alert_info_key". The window is created through
 * the shared display, so the test pumps the event queue itself for up to 15 seconds. Meanwhile it
 * looks for a new visible shell whose styled text holds the message. Shells that were not there
 * before the test are disposed in finally, before the platform shuts down.
 */
package com.ibm.collaboration.realtime.alertmanager;

import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * In the packed platform, an alert event posted on the client's bus opens an alert window
 * showing the alert's message (the platform shares this test's display: SWT comes from the class path).
 */
public class AlertWindowPlatformTest {

	/**
	 * Searches depth-first through composites and returns true as soon as any StyledText below
	 * contains the text.
	 */
	private static boolean shows(Control c, String text) {
		if (c instanceof StyledText && ((StyledText) c).getText().contains(text)) {
			return true;
		}
		if (c instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
				if (shows(child, text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void alertEventOpensAnAlertWindow() throws Exception {
		Display display = Display.getDefault();
		// Records the shells already open, so that only windows made during the test are counted
		// and disposed.
		Set<Shell> before = new HashSet<Shell>(java.util.Arrays.asList(display.getShells()));
		BundleContext context = PlatformStartTest.startSharingSwt(Files.createTempDirectory("alertwindow").toFile());
		Shell opened = null;
		try {
			Bundle alerts = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.alertmanager");
			// the alert's settings: shown at once and kept open (no timers left when the test closes it)
			Object plugin = alerts.loadClass(AlertManagerPlugin.class.getName()).getMethod("getDefault").invoke(null);
			Class<?> dataClass = alerts.loadClass("com.ibm.rcp.realtime.alerts.AlertSettingsData");
			Object data = dataClass.getConstructor(String.class).newInstance("/test/alertwindow");
			dataClass.getMethod("setAlertTransitionEffect", String.class).invoke(data, "none");
			dataClass.getMethod("setCloseAlerts", boolean.class).invoke(data, false);
			dataClass.getMethod("setPlaySound", boolean.class).invoke(data, false);
			plugin.getClass().getMethod("saveAlertSettings", dataClass).invoke(plugin, data);
			Object info = alerts.loadClass("com.ibm.collaboration.realtime.ui.AlertInfo").getConstructor().newInstance();
			info.getClass().getMethod("setKey", String.class).invoke(info, "/test/alertwindow");
			info.getClass().getMethod("setTitle", String.class).invoke(info, "Build finished");
			info.getClass().getMethod("setMessage", String.class).invoke(info, "All 42 tests passed");
			Class<?> codes = alerts.loadClass("com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants");
			// The MessageEvent constructor is looked up by the runtime class of this constant,
			// whatever type that is.
			Object alertUser = codes.getField("AlertUser").get(null);
			Object event = alerts.loadClass("com.ibm.collaboration.realtime.magiccarpet.MessageEvent")
					.getConstructor(alertUser.getClass()).newInstance(alertUser);
			event.getClass().getMethod("setProperty", String.class, Object.class).invoke(event, "alert_info_key", info);
			Object bus = alerts.loadClass("com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor")
					.getMethod("getInstance").invoke(null);
			bus.getClass().getMethod("postMessageEvent", event.getClass()).invoke(bus, event);

			long end = System.currentTimeMillis() + 15000;
			while (opened == null && System.currentTimeMillis() < end) {
				// readAndDispatch returns false when the queue is empty, and sleeping 10 ms then
				// avoids a busy loop. The window is still opened on this thread through the events
				// dispatched here.
				if (!display.readAndDispatch()) {
					Thread.sleep(10);
				}
				for (Shell s : display.getShells()) {
					if (!before.contains(s) && s.isVisible() && shows(s, "All 42 tests passed")) {
						opened = s;
					}
				}
			}
			assertTrue("an alert window shows the message", opened != null);
		} finally {
			for (Shell s : display.getShells()) {
				if (!before.contains(s)) {
					s.dispose();
				}
			}
			EclipseStarter.shutdown();
		}
	}
}
