package com.ibm.collaboration.realtime.telephony.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * P2-06, P2-15: a call to a typed number, placed and connected through the telephony server (the
 * stand-in on the log-in community) as in {@link TypedNumberCallTest}, is controlled from the call
 * window's own buttons and from the tray icon's call menu, as the program builds them.
 */
public class CallControlsTest {
	private Bundle ui;
	private Bundle sti;
	private Object display;
	private Object community;
	private Object window;

	private static Object call(Object target, String name, Object... args) throws Exception {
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

	private static Object field(Object target, String name) throws Exception {
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target instanceof Class ? null : target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Runs the display's work until the condition holds or the time is up. */
	private boolean spinUntil(int millis, Callable<Boolean> condition) throws Exception {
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

	/** The text of a menu's items, and a selection of the one whose text contains the given text. */
	private List<String> select(Object menu, String text) throws Exception {
		List<String> texts = new ArrayList<String>();
		Object found = null;
		for (Object item : (Object[]) call(menu, "getItems")) {
			texts.add((String) call(item, "getText"));
			if (found == null && texts.get(texts.size() - 1).contains(text)) {
				found = item;
			}
		}
		if (found != null) {
			Class<?> event = ui.loadClass("org.eclipse.swt.widgets.Event");
			found.getClass().getMethod("notifyListeners", int.class, event).invoke(found, 13, event.getConstructor().newInstance()); // SWT.Selection
		}
		return texts;
	}

	/**
	 * Logs alice in with unified telephony on, gives her a desk phone (preferred) and a mobile, and
	 * calls a number typed on the dial pad; waits for the call window to show the call connected.
	 */
	private void placeCall() throws Exception {
		File work = Files.createTempDirectory("callctl").toFile();
		System.setProperty("sametime.standin.users", "src/main/launch/users.properties");
		Map<String, String> swt = new HashMap<String, String>();
		swt.put("osgi.parentClassloader", "app");
		swt.put("org.osgi.framework.bootdelegation", "org.eclipse.swt,org.eclipse.swt.*");
		BundleContext context = PlatformStartTest.start(work, swt);
		Bundle prefs = PlatformStartTest.startBundle(context, "org.eclipse.equinox.preferences");
		Object node = call(prefs.loadClass("org.eclipse.core.runtime.preferences.InstanceScope").getField("INSTANCE").get(null),
				"getNode", "com.ibm.collaboration.realtime");
		call(node, "putBoolean", "enableSUT", true);
		ui = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.telephony.ui");
		sti = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.telephony.sti");
		Bundle application = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.application");
		display = ui.loadClass("org.eclipse.swt.widgets.Display").getMethod("getDefault").invoke(null);
		call(sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn$Startup").getConstructor()
				.newInstance(), "earlyStartup");
		call(ui.loadClass(TelephonyStartup.class.getName()).getConstructor().newInstance(), "earlyStartup");
		java.lang.reflect.Method settings = application.loadClass("com.ibm.collaboration.realtime.login.LoginEarlyStartup")
				.getDeclaredMethod("getCommunity");
		settings.setAccessible(true);
		community = settings.invoke(null);
		call(call(community, "getConfig"), "setUsername", "alice");
		call(community, "setPassword", "alice1");
		call(community, "login");
		final Class<?> providers = ui.loadClass(ServiceProviderUtil.class.getName());
		assertTrue("telephony service", spinUntil(20000, () -> java.util.Arrays
				.asList((String[]) call(providers, "getAudioServiceProviderIds")).contains("com.ibm.collaboration.realtime.telephony.sti.service")));

		// the user's phones, added on the preferred-numbers page, which loads the stored devices first
		final Class<?> endpoints = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager");
		call(endpoints, "loadSettingsIfNeeded");
		assertTrue("devices loaded", spinUntil(10000, () -> (Boolean) field(endpoints, "_settingsLoaded")));
		synchronized (field(endpoints, "_loadSettingsRunLock")) {
			// the load has run
		}
		Object desk = null;
		for (String[] phone : new String[][] { { "Desk", "5550100" }, { "Mobile", "5550199" } }) {
			Object endpoint = call(call(ui.loadClass("com.ibm.collaboration.realtime.telephony.CallFactory"), "getInstance"),
					"createEndpointDescriptor");
			call(endpoint, "setLabel", phone[0]);
			call(endpoint, "setDisplayValue", phone[1]);
			call(endpoint, "setAddressUri", "tel:" + phone[1]);
			call(endpoint, "setIsTelephone", true);
			call(endpoint, "setIsUserDefined", true);
			call(endpoints, "addEndpoint", endpoint);
			desk = desk == null ? endpoint : desk;
		}
		endpoints.getMethod("setPreferredEndpoint", String.class, String.class, boolean.class).invoke(null, call(desk, "getKey"), null, true);
		endpoints.getMethod("saveSettings", boolean.class).invoke(null, true);

		final Class<?> windows = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler");
		Object parent = ui.loadClass("org.eclipse.swt.widgets.Shell").getConstructor(display.getClass()).newInstance(display);
		Class<?> pad = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.dialogs.DialPad");
		Object dialPad = pad.getConstructor(parent.getClass()).newInstance(parent);
		call(dialPad, "layout");
		call(dialPad, "toggle", 10, 10);
		call(field(dialPad, "phone"), "setText", "5551234");
		ui.loadClass("org.eclipse.jface.action.IAction").getMethod("run").invoke(call(field(dialPad, "callButton"), "getAction"));
		assertTrue("call window", spinUntil(10000, () -> !((Map<?, ?>) call(windows, "getAllOpenCallWindows")).isEmpty()));
		window = ((Map<?, ?>) call(windows, "getAllOpenCallWindows")).values().iterator().next();
		assertTrue("connected", spinUntil(10000, () -> (Boolean) call(window, "isConnected")));
	}

	/** Whether the telephony server has the window's call (its server call id). */
	private boolean serverHasCall() throws Exception {
		Object server = call(sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn"), "getRunning");
		return (Boolean) call(server, "hasCall", call(call(field(call(window, "getCall"), "_callId"), "getProviderData"), "getCallId"));
	}

	/** The call window's button of the given toolbar action. */
	private Object button(String id) throws Exception {
		return call(call(call(window, "getCallActionToolBar"), "getCallActionItem", "com.ibm.collaboration.realtime.telephony.ui.toolbar." + id),
				"getAction");
	}

	@After
	public void stop() throws Exception {
		try {
			if (community != null) {
				call(community, "logout");
			}
			// the windows and the display work of this platform end with it; the next test's platform shares the display
			if (display != null) {
				for (Object shell : (Object[]) call(display, "getShells")) {
					call(shell, "dispose");
				}
				spinUntil(500, () -> false);
			}
		} finally {
			EclipseStarter.shutdown();
			if (display != null) {
				spinUntil(300, () -> false);
			}
		}
	}

	/**
	 * P2-06: a call held at the server is resumed with the window's resume button; the transfer
	 * button's "Transfer to number" menu moves the call to the user's mobile through the server, and
	 * the window shows the mobile as the device in use; the end button ends the call at the server.
	 */
	@Test
	public void callWindowButtonsTransferAndEndTheCall() throws Exception {
		placeCall();
		// held at the server (the window offers no hold on a desk phone; a headset's hold button holds it so),
		// the window shows the call held and resumes it with its resume button
		call(call(window, "getCall"), "pauseCall");
		final Object resume = button("ToolBarResumeCall");
		assertTrue("held", spinUntil(5000, () -> (Boolean) call(window, "isCallPaused") && (Boolean) call(resume, "isVisible")));
		assertEquals(Boolean.TRUE, call(resume, "isEnabled"));
		call(resume, "run");
		assertTrue("resumed", spinUntil(5000, () -> !(Boolean) call(window, "isCallPaused")));

		Object transfer = button("ToolBarTransferCall");
		assertEquals(Boolean.TRUE, call(transfer, "isEnabled"));
		Object menu = call(transfer, "getMenu", call(window, "getShell"));
		List<String> items = new ArrayList<String>();
		for (Object item : (Object[]) call(menu, "getItems")) {
			items.add((String) call(item, "getText"));
			if ("Transfer to number".equals(call(item, "getText"))) {
				assertEquals(Boolean.TRUE, call(item, "getEnabled"));
				List<String> numbers = select(call(item, "getMenu"), "Mobile");
				assertEquals(numbers.toString(), 1, numbers.size());
			}
		}
		assertTrue(items.toString(), items.contains("Transfer to number"));
		assertTrue("on the mobile", spinUntil(10000, () -> "tel:5550199".equals(call(call(window, "getDeviceInUse"), "getAddressUri"))));
		assertTrue("connected on the mobile", spinUntil(5000, () -> (Boolean) call(window, "isConnected")));

		final Object theCall = call(window, "getCall");
		assertTrue(serverHasCall());
		call(button("ToolBarCall"), "run");
		assertTrue("ended", spinUntil(10000, () -> (Boolean) call(theCall, "isEnded") && !serverHasCall()));
		assertEquals(Boolean.FALSE, call(window, "isConnected"));
	}

	/**
	 * P2-15: the tray icon of the call window offers, in its menu, the tray call actions of the
	 * plug-in that apply to the call (show the window, leave the call: no mute on a desk phone, no
	 * end-for-everyone outside a conference); leaving the call there ends it and removes the icon.
	 */
	@Test
	public void trayMenuLeavesTheCall() throws Exception {
		placeCall();
		final Object tray = field(window, "_callTrayItem");
		assertTrue("tray icon", spinUntil(5000, () -> call(tray, "getTrayItem") != null));
		Object icon = call(tray, "getTrayItem");
		Class<?> event = ui.loadClass("org.eclipse.swt.widgets.Event");
		icon.getClass().getMethod("notifyListeners", int.class, event).invoke(icon, 35, event.getConstructor().newInstance()); // SWT.MenuDetect
		Object menu = call(field(ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.actions.CallSystemTrayMenu"), "callTrayMenu"), "getMenu");
		spinUntil(500, () -> false);
		List<String> actions = new ArrayList<String>();
		Object leave = null;
		for (Object item : (Object[]) call(menu, "getItems")) {
			Object data = call(item, "getData");
			String name = data == null ? "" : call(data, "getAction").getClass().getSimpleName();
			actions.add(name);
			leave = name.equals("LeaveCallTrayCallAction") ? item : leave;
		}
		assertEquals(java.util.Arrays.asList("DisplayCallWindowTrayCallAction", "LeaveCallTrayCallAction"), actions);
		final Object theCall = call(window, "getCall");
		leave.getClass().getMethod("notifyListeners", int.class, event).invoke(leave, 13, event.getConstructor().newInstance()); // SWT.Selection
		call(menu, "setVisible", false);
		assertTrue("ended", spinUntil(10000, () -> (Boolean) call(theCall, "isEnded") && !serverHasCall()));
		assertTrue("tray icon removed", spinUntil(5000, () -> call(tray, "getTrayItem") == null));
	}
}
