package com.ibm.collaboration.realtime.telephony.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.application.PlatformStartTest;
import com.ibm.collaboration.realtime.telephony.ui.internal.EndCallButton;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * With unified telephony on, a number typed on the dial pad is called through the
 * call validators and the unified-telephony provider to the telephony server (the stand-in on the
 * log-in community); the call window shows the call connected, and ending it ends the call on the server.
 */
public class TypedNumberCallTest {

	public static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (java.lang.reflect.Method m : c.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length
					&& (args.length == 0 || args[0] == null || !m.getParameterTypes()[0].isArray() || args[0].getClass().isArray())) {
				return m.invoke(target instanceof Class ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Runs the display's work until the condition holds or the time is up. */
	public static boolean spinUntil(Object display, int millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (condition.call()) {
				return true;
			}
			try {
				if (!(Boolean) call(display, "readAndDispatch")) {
					Thread.sleep(20);
				}
			} catch (java.lang.reflect.InvocationTargetException e) {
				// UI work that needs the workbench window, which this test does not open
			}
		}
		return condition.call();
	}

	/** As call, but the method whose first parameter takes the first argument, so that overloads such as getMenu(Control) and getMenu(Menu) are told apart. */
	public static Object callTyped(Object target, String name, Object... args) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (java.lang.reflect.Method m : c.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length
					&& (args.length == 0 || args[0] == null || m.getParameterTypes()[0].isInstance(args[0])
							|| m.getParameterTypes()[0].isPrimitive())) {
				m.setAccessible(true);
				return m.invoke(target instanceof Class ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Starts the packed platform in a new work folder of that name, SWT from the class path, the stand-in community's users. */
	public static BundleContext startPlatform(String name) throws Exception {
		File work = Files.createTempDirectory(name).toFile();
		System.setProperty("sametime.standin.users", "src/main/launch/users.properties");
		Map<String, String> swt = new HashMap<String, String>();
		swt.put("osgi.parentClassloader", "app");
		swt.put("org.osgi.framework.bootdelegation", "org.eclipse.swt,org.eclipse.swt.*");
		return PlatformStartTest.start(work, swt);
	}

	/** Signs alice in to the log-in community of the started application bundle; the community. */
	public static Object logIn(Bundle application) throws Exception {
		java.lang.reflect.Method settings = application.loadClass("com.ibm.collaboration.realtime.login.LoginEarlyStartup")
				.getDeclaredMethod("getCommunity");
		settings.setAccessible(true);
		final Object community = settings.invoke(null);
		call(call(community, "getConfig"), "setUsername", "alice");
		call(community, "setPassword", "alice1");
		call(community, "login");
		return community;
	}

	/**
	 * Starts the packed platform (work folder of that name) with unified telephony on and the telephony
	 * server on the log-in community, signs alice in; puts {telephony UI bundle, display, community, -,
	 * STI bundle} into the array as they start, so the caller can end them.
	 */
	public static void signIn(String name, Object[] out) throws Exception {
		BundleContext context = startPlatform(name);
		// unified telephony on, as the diagnostics action or an administrator sets it
		Bundle prefs = PlatformStartTest.startBundle(context, "org.eclipse.equinox.preferences");
		Object node = call(prefs.loadClass("org.eclipse.core.runtime.preferences.InstanceScope").getField("INSTANCE").get(null),
				"getNode", "com.ibm.collaboration.realtime");
		call(node, "putBoolean", "enableSUT", true);
		Bundle ui = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.telephony.ui");
		out[0] = ui;
		Bundle sti = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.telephony.sti");
		out[4] = sti;
		Bundle application = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.application");
		final Object display = ui.loadClass("org.eclipse.swt.widgets.Display").getMethod("getDefault").invoke(null);
		out[1] = display;
		// what the workbench's start runs: the telephony server on the log-in community, the contact list's status
		// actions, the telephony UI's community adapter
		call(sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn$Startup").getConstructor()
				.newInstance(), "earlyStartup");
		call(PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime").loadClass("com.ibm.collaboration.realtime.imhub.ImHub$Startup")
				.getConstructor().newInstance(), "earlyStartup");
		call(ui.loadClass(TelephonyStartup.class.getName()).getConstructor().newInstance(), "earlyStartup");
		out[2] = logIn(application);

		// the unified-telephony provider reached the server and is offered for calls
		final Class<?> providers = ui.loadClass(ServiceProviderUtil.class.getName());
		assertTrue("telephony service", spinUntil(display, 20000, () -> java.util.Arrays
				.asList((String[]) call(providers, "getAudioServiceProviderIds")).contains("com.ibm.collaboration.realtime.telephony.sti.service")));
	}

	/** A phone of the user, as added on the preferred-numbers page. */
	static Object addPhone(Bundle ui, String label, String number) throws Exception {
		Object phone = call(call(ui.loadClass("com.ibm.collaboration.realtime.telephony.CallFactory"), "getInstance"), "createEndpointDescriptor");
		call(phone, "setLabel", label);
		call(phone, "setDisplayValue", number);
		call(phone, "setAddressUri", "tel:" + number);
		call(phone, "setIsTelephone", true);
		call(phone, "setIsUserDefined", true);
		call(ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager"), "addEndpoint", phone);
		return phone;
	}

	/** The user's desk phone, added and preferred: the phone the server rings first. */
	public static Object addDeskPhone(Bundle ui) throws Exception {
		Object desk = addPhone(ui, "Desk", "5550100");
		ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager")
				.getMethod("setPreferredEndpoint", String.class, String.class, boolean.class).invoke(null, call(desk, "getKey"), null, true);
		return desk;
	}

	/**
	 * Signs alice in as {@link #signIn} does, with her desk phone preferred and saved; puts {telephony UI
	 * bundle, display, community, desk phone, STI bundle} into the array, so the caller can end them.
	 */
	static void signInWithDeskPhone(Object[] out) throws Exception {
		signIn("telcall", out);
		Bundle ui = (Bundle) out[0];
		Object desk = addDeskPhone(ui);
		ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager").getMethod("saveSettings", boolean.class)
				.invoke(null, true);
		out[3] = desk;
	}

	/** Closes, in the display's work, the open shells; their titles go to the list. */
	static void closeShells(final Object display, final List<String> titles) throws Exception {
		call(display, "asyncExec", (Runnable) () -> {
			try {
				for (Object shell : (Object[]) call(display, "getShells")) {
					titles.add(String.valueOf(call(shell, "getText")));
					call(shell, "dispose");
				}
			} catch (Exception e) {
				titles.add(e.toString());
			}
		});
	}

	/**
	 * The dial pad of the tray's call menu: the number typed, then "Call"; the call window, once it
	 * shows the call connected.
	 */
	static Object dial(Bundle ui, Object display, String number, String message) throws Exception {
		final Class<?> windows = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler");
		press(ui, display, number);
		assertTrue(message, spinUntil(display, 10000, () -> !((Map<?, ?>) call(windows, "getAllOpenCallWindows")).isEmpty()));
		final Object window = ((Map<?, ?>) call(windows, "getAllOpenCallWindows")).values().iterator().next();
		assertTrue("connected", spinUntil(display, 10000, () -> (Boolean) call(window, "isConnected")));
		return window;
	}

	/** The number typed in the dial pad of the tray's call menu, then "Call". */
	private static void press(Bundle ui, Object display, String number) throws Exception {
		Object parent = ui.loadClass("org.eclipse.swt.widgets.Shell").getConstructor(display.getClass()).newInstance(display);
		Class<?> pad = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.dialogs.DialPad");
		Object dialPad = pad.getConstructor(parent.getClass()).newInstance(parent);
		call(dialPad, "layout");
		call(dialPad, "toggle", 10, 10);
		java.lang.reflect.Field phone = pad.getDeclaredField("phone");
		phone.setAccessible(true);
		call(phone.get(dialPad), "setText", number);
		java.lang.reflect.Field dial = pad.getDeclaredField("callButton");
		dial.setAccessible(true);
		ui.loadClass("org.eclipse.jface.action.IAction").getMethod("run").invoke(call(dial.get(dialPad), "getAction"));
	}

	@Test
	public void typedNumberIsCalledThroughTheTelephonyServer() throws Exception {
		final List<String> dialogs = new ArrayList<String>();
		final Object[] displays = new Object[5];
		Thread watchdog = null;
		try {
			signInWithDeskPhone(displays);
			final Bundle ui = (Bundle) displays[0];
			final Object display = displays[1];
			final Object community = displays[2];
			// a dialog the call would stop on is closed after a while, so the test can't hang
			watchdog = new Thread(() -> {
				try {
					Thread.sleep(10000);
					for (;; Thread.sleep(1000)) {
						closeShells(display, dialogs);
					}
				} catch (Exception e) {
					// interrupted: the test ended first
				}
			});
			watchdog.setDaemon(true);
			watchdog.start();

			final Object window = dial(ui, display, "5551234", "call window; dialogs: " + dialogs);
			final Object theCall = call(window, "getCall");
			call(ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler"), "endCall", call(theCall, "getId"), false);
			assertTrue("ended", spinUntil(display, 10000, () -> (Boolean) call(theCall, "isEnded")));
			// a number that is not one is refused: the user is told, and no call is placed
			final List<String> told = new ArrayList<String>();
			final int open = ((Map<?, ?>) call(ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler"), "getAllOpenCallWindows")).size();
			press(ui, display, "55x!");
			call(display, "asyncExec", (Runnable) () -> { // runs in the loop of the dialog the pad opens
				try {
					Object shell = call(display, "getActiveShell");
					told.add(String.valueOf(call(shell, "getText")));
					call(shell, "dispose");
				} catch (Exception e) {
					told.add(e.toString());
				}
			});
			assertTrue("told", spinUntil(display, 5000, () -> !told.isEmpty()) && !told.get(0).contains("Exception"));
			spinUntil(display, 1000, () -> false);
			assertEquals(open, ((Map<?, ?>) call(ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler"), "getAllOpenCallWindows")).size());
			assertTrue(dialogs.toString(), dialogs.isEmpty());
			call(community, "logout");
		} finally {
			if (watchdog != null) {
				watchdog.interrupt();
			}
			shutdown(displays[1]);
		}
	}

	/** The dial pad's call button leaves the paint event's GC to the paint listeners after its own. */
	@Test
	public void callButtonLeavesThePaintGCUndisposed() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			EndCallButton button = new EndCallButton(shell, null, "Call", null, null, null, SWT.NONE,
					display.getSystemColor(SWT.COLOR_BLUE), display.getSystemColor(SWT.COLOR_WHITE), display.getSystemColor(SWT.COLOR_GRAY));
			final List<Boolean> disposed = new ArrayList<Boolean>();
			button.addPaintListener(e -> disposed.add(e.gc.isDisposed()));
			shell.setSize(200, 100);
			shell.open();
			button.redraw();
			assertTrue("painted", spinUntil(display, 5000, () -> !disposed.isEmpty()));
			assertFalse(disposed.contains(Boolean.TRUE));
		} finally {
			shell.dispose();
		}
	}

	/** A phone-mode button with a first line and no second line draws its first line. */
	@Test
	public void phoneButtonWithoutSecondLineIsDrawn() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		EndCallButton button = new EndCallButton(shell, null, "End", null, null, null, EndCallButton.PHONE_MODE, shell.getBackground(), shell.getForeground(), null);
		assertEquals("End", button.getText());
		shell.dispose();
	}

	/** A button with a menu and no border colour draws its menu arrow (an image of the started telephony UI bundle). */
	@Test
	public void menuButtonWithoutBorderColourIsDrawn() throws Exception {
		BundleContext context = startPlatform("endcall");
		Shell shell = new Shell(Display.getDefault());
		try {
			Bundle ui = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.telephony.ui");
			Object button = java.util.Arrays.stream(ui.loadClass(EndCallButton.class.getName()).getConstructors()).filter(c -> c.getParameterCount() == 10)
					.findFirst().get().newInstance(shell, null, "End", null, new Menu(shell, SWT.POP_UP), null, EndCallButton.NO_MODE,
							shell.getBackground(), shell.getForeground(), null);
			assertEquals("End", call(button, "getText"));
		} finally {
			shutdown(shell.getDisplay());
		}
	}

	/** A double click runs the button's action once, and a right click on a button with a menu runs it not at all. */
	@Test
	public void clicksRunTheActionOnceAndRightClickLeavesIt() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		final List<String> runs = new ArrayList<String>();
		Action action = new Action() {
			public void run() {
				runs.add("run");
			}
		};
		EndCallButton button = new EndCallButton(shell, null, "Call", null, null, action, EndCallButton.NO_MODE, shell.getBackground(), shell.getForeground(), shell.getForeground());
		EndCallButton menuButton = new EndCallButton(shell, null, "End", null, new Menu(shell, SWT.POP_UP), action, EndCallButton.PHONE_MODE, shell.getBackground(), shell.getForeground(), shell.getForeground());
		for (int count = 1; count <= 2; count++) {
			Event down = new Event();
			down.button = 1;
			down.count = count;
			button.notifyListeners(SWT.MouseDown, down);
		}
		Event right = new Event();
		right.button = 3;
		right.count = 1;
		menuButton.notifyListeners(SWT.MouseDown, right);
		assertEquals(1, runs.size());
		shell.dispose();
	}

	/** Ends the platform, its windows and the display work it left; the next test's platform shares the display. */
	public static void shutdown(Object display) throws Exception {
		try {
			if (display != null) {
				for (Object shell : (Object[]) call(display, "getShells")) {
					call(shell, "dispose");
				}
				spinUntil(display, 500, () -> false);
			}
		} finally {
			EclipseStarter.shutdown();
			if (display != null) {
				spinUntil(display, 300, () -> false);
			}
		}
	}
}
