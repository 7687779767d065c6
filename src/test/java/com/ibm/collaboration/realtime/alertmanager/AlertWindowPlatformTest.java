/*
 * Drives the alert manager bundle on the packed platform and watches the test's own SWT display
 * for the windows it opens. opensWindow starts a platform for each test, records the shells
 * already open and runs an action against the bundle. It then pumps the display until a new
 * visible shell matches the wanted predicate, and afterwards disposes every new shell and shuts
 * the platform down. The search helpers walk the widget tree depth first to find text or a button
 * by its label; button is also used by the settings test. The last test runs the manager without
 * an owner, with a helper thread queueing clicks onto the manager's own display.
 */
package com.ibm.collaboration.realtime.alertmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * In the packed platform, an alert event posted on the client's bus opens an alert window
 * showing the alert's message (the platform shares this test's display: SWT comes from the class path).
 */
public class AlertWindowPlatformTest {

	/**
	 * Depth first: true at the first StyledText whose text contains the string; other widget kinds
	 * matter only as containers.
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

	// runs the display for up to 15 s until a visible shell that was not open before and is the wanted one opens
	private static Shell waitForNewShell(Display display, Set<Shell> before, Predicate<Shell> wanted) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// readAndDispatch returns false when nothing was queued; the short sleep keeps the
			// loop from spinning while it waits.
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
			for (Shell s : display.getShells()) {
				// Shells in before are skipped, so a window that was already open cannot satisfy
				// the predicate.
				if (!before.contains(s) && s.isVisible() && wanted.test(s)) {
					return s;
				}
			}
		}
		// Null once the deadline passes; callers treat this as no window.
		return null;
	}

	/** The alert manager's bundle started on a platform of its own; whether the action opens a new window that is wanted. */
	private static boolean opensWindow(String dir, BundleAction action, Predicate<Shell> wanted) throws Exception {
		Display display = Display.getDefault();
		// The snapshot is taken before the platform starts, so any shell the bundle opens, even
		// during startup, counts as new.
		Set<Shell> before = new HashSet<Shell>(java.util.Arrays.asList(display.getShells()));
		BundleContext context = PlatformStartTest.startSharingSwt(Files.createTempDirectory(dir).toFile());
		try {
			action.run(PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.alertmanager"));
			return waitForNewShell(display, before, wanted) != null;
		} finally {
			// Every shell opened after the snapshot is disposed whether or not a window was found,
			// and then the platform stops.
			for (Shell s : display.getShells()) {
				if (!before.contains(s)) {
					s.dispose();
				}
			}
			EclipseStarter.shutdown();
		}
	}

	private interface BundleAction {
		void run(Bundle alerts) throws Exception;
	}

	@Test
	public void alertEventOpensAnAlertWindow() throws Exception {
		assertTrue("an alert window shows the message", opensWindow("alertwindow", alerts -> {
			// the alert's settings: shown at once and kept open (no timers left when the test closes it)
			Object plugin = alerts.loadClass(AlertManagerPlugin.class.getName()).getMethod("getDefault").invoke(null);
			Class<?> dataClass = alerts.loadClass("com.ibm.rcp.realtime.alerts.AlertSettingsData");
			Object data = dataClass.getConstructor(String.class).newInstance("/test/alertwindow");
			dataClass.getMethod("setAlertTransitionEffect", String.class).invoke(data, "none");
			dataClass.getMethod("setCloseAlerts", boolean.class).invoke(data, false);
			dataClass.getMethod("setPlaySound", boolean.class).invoke(data, false);
			// Saved under the same key that the AlertInfo below carries.
			plugin.getClass().getMethod("saveAlertSettings", dataClass).invoke(plugin, data);
			Object info = alerts.loadClass("com.ibm.collaboration.realtime.ui.AlertInfo").getConstructor().newInstance();
			info.getClass().getMethod("setKey", String.class).invoke(info, "/test/alertwindow");
			info.getClass().getMethod("setTitle", String.class).invoke(info, "Build finished");
			info.getClass().getMethod("setMessage", String.class).invoke(info, "All 42 tests passed");
			Class<?> codes = alerts.loadClass("com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants");
			// The constructor is looked up by the runtime class of this constant, so the event
			// code's type is never named.
			Object alertUser = codes.getField("AlertUser").get(null);
			Object event = alerts.loadClass("com.ibm.collaboration.realtime.magiccarpet.MessageEvent")
					.getConstructor(alertUser.getClass()).newInstance(alertUser);
			event.getClass().getMethod("setProperty", String.class, Object.class).invoke(event, "alert_info_key", info);
			Object bus = alerts.loadClass("com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor")
					.getMethod("getInstance").invoke(null);
			// The window is looked for only after posting returns, by pumping the display in
			// opensWindow.
			bus.getClass().getMethod("postMessageEvent", event.getClass()).invoke(bus, event);
		}, s -> shows(s, "All 42 tests passed")));
	}

	@Test
	public void globalSettingsBroadcastOpensTheSettingsWindow() throws Exception {
		assertTrue("the global alert settings window opens", opensWindow("alertbroadcast", alerts -> {
			Object owner = alerts.loadClass(ICTAlertManagerPlugIn.class.getName()).getMethod("getInstance").invoke(null);
			// broadcastInfo is private, so it is opened with setAccessible.
			java.lang.reflect.Method broadcast = owner.getClass().getDeclaredMethod("broadcastInfo");
			broadcast.setAccessible(true);
			broadcast.invoke(owner);
		}, s -> "com.ibm.collaboration.realtime.alertmanager".equals(s.getText())));
	}

	/**
	 * Depth first, with an exact label match; null when no button in the tree carries the text, so
	 * callers that chain a setter then fail with NullPointerException.
	 */
	static Button button(Control c, String text) {
		if (c instanceof Button && text.equals(((Button) c).getText())) {
			return (Button) c;
		}
		if (c instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
				Button b = button(child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	// the snooze field is the one of the default limit showing the default duration (the delay's limit is 3)
	private static void clearSnoozeDuration(Control c) {
		// Every matching field in the tree is cleared, not only the first, because the walk goes
		// on after a match.
		if (c instanceof Text && ((Text) c).getTextLimit() != 3 && "10".equals(((Text) c).getText())) {
			((Text) c).setText("");
		}
		if (c instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
				clearSnoozeDuration(child);
			}
		}
	}

	@Test
	public void managerWithoutOwnerKeepsTheSettingsOnApplyAndClosesOnOk() throws Exception {
		// without an owner the manager makes its own display and runs it until its window closes
		if (Display.getCurrent() != null) {
			// Disposing the current display leaves this thread without one, so the manager can
			// create its own display here.
			Display.getCurrent().dispose();
		}
		// Kept so that the helper thread can find the display created on this thread.
		final Thread ui = Thread.currentThread();
		BundleContext context = PlatformStartTest.startSharingSwt(Files.createTempDirectory("alertstandalone").toFile());
		try {
			Bundle alerts = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.alertmanager");
			Class<?> dataClass = alerts.loadClass(ICTAlertSettingsData.class.getName());
			// The constructor and the color setter are not public, so both are opened by
			// reflection.
			java.lang.reflect.Constructor<?> newData = dataClass.getDeclaredConstructor(String.class);
			newData.setAccessible(true);
			Object data = newData.newInstance("/test/standalone");
			java.lang.reflect.Method setColor = dataClass.getDeclaredMethod("setAlertHighlightColor", RGB.class);
			setColor.setAccessible(true);
			setColor.invoke(data, new RGB(255, 0, 0));
			// Runs on the manager's display. It finds the visible Standalone window, changes four
			// controls and fires Apply and then OK. If the window is not up yet, it queues itself
			// again after 50 ms.
			final Runnable press = new Runnable() {
				public void run() {
					for (Shell s : Display.getCurrent().getShells()) {
						if ("Standalone".equals(s.getText()) && s.isVisible()) {
							button(s, "Disabled").setSelection(true);
							button(s, "Less intrusive").setSelection(false);
							clearSnoozeDuration(s);
							button(s, "Show a highlight color").setSelection(false);
							// Listeners are fired directly, since setSelection alone sends no
							// selection event.
							button(s, "Apply").notifyListeners(SWT.Selection, new Event());
							button(s, "OK").notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
					Display.getCurrent().timerExec(50, this);
				}
			};
			new Thread() {
				public void run() {
					// the display is registered before it takes work from other threads
					while (true) {
						try {
							// findDisplay returns null until the display exists, and asyncExec on
							// null throws NullPointerException, a RuntimeException, so the loop
							// retries until the display is there.
							Display.findDisplay(ui).asyncExec(press);
							return;
						} catch (RuntimeException notYet) {
							Thread.yield();
						}
					}
				}
			}.start();
			// The constructor returns only after OK has closed the window, so the assertions below
			// see the values Apply wrote.
			alerts.loadClass(ICTAlertManager.class.getName()).getConstructor(alerts.loadClass(ICTAlertManagerPlugIn.class.getName()),
					dataClass, String.class, Image.class).newInstance(null, data, "Standalone", null);
			// Selecting Disabled and clearing Less intrusive gives the "disabled" type.
			assertEquals("disabled", dataClass.getMethod("getAlertWindowType").invoke(data));
			// The snooze duration stays 10 after its field was emptied.
			assertEquals(10, dataClass.getMethod("getAlertSnoozeDuration").invoke(data));
			java.lang.reflect.Method getColor = dataClass.getDeclaredMethod("getAlertHighlightColor");
			getColor.setAccessible(true);
			// Unchecking the highlight option drops the red color set before the manager opened.
			assertEquals(null, getColor.invoke(data));
		} finally {
			// All shells are disposed, not only new ones, because the display here may be the one
			// the manager created.
			for (Shell s : Display.getDefault().getShells()) {
				s.dispose();
			}
			EclipseStarter.shutdown();
		}
	}
}
