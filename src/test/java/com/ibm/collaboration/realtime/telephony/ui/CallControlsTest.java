package com.ibm.collaboration.realtime.telephony.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * A call to a typed number, placed and connected through the telephony server (the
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
		return TypedNumberCallTest.callTyped(target, name, args);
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
		return TypedNumberCallTest.spinUntil(display, millis, condition);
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

	/** Logs alice in with unified telephony on ({@link TypedNumberCallTest#signIn}), keeping what the test ends. */
	private void signIn(String name) throws Exception {
		Object[] out = new Object[5];
		try {
			TypedNumberCallTest.signIn(name, out);
		} finally {
			ui = (Bundle) out[0];
			display = out[1];
			community = out[2];
			sti = (Bundle) out[4];
		}
	}

	/**
	 * Logs alice in with unified telephony on, gives her a desk phone (preferred) and a mobile, and
	 * calls a number typed on the dial pad; waits for the call window to show the call connected.
	 */
	private void placeCall() throws Exception {
		signIn("callctl");

		// the user's phones, added on the preferred-numbers page, which loads the stored devices first
		final Class<?> endpoints = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager");
		call(endpoints, "loadSettingsIfNeeded");
		assertTrue("devices loaded", spinUntil(10000, () -> (Boolean) field(endpoints, "_settingsLoaded")));
		synchronized (field(endpoints, "_loadSettingsRunLock")) {
			// the load has run
		}
		Object desk = null;
		for (String[] phone : new String[][] { { "Desk", "5550100" }, { "Mobile", "5550199" } }) {
			Object endpoint = TypedNumberCallTest.addPhone(ui, phone[0], phone[1]);
			desk = desk == null ? endpoint : desk;
		}
		endpoints.getMethod("setPreferredEndpoint", String.class, String.class, boolean.class).invoke(null, call(desk, "getKey"), null, true);
		endpoints.getMethod("saveSettings", boolean.class).invoke(null, true);

		window = TypedNumberCallTest.dial(ui, display, "5551234", "call window");
	}

	/**
	 * Logs alice in as {@link #placeCall} does; once her soft phone has registered at the telephony
	 * server (the client first waits up to 30 s for an encryption policy, which this server sends
	 * none of), the computer is offered; with no preferred device, a typed number is called from
	 * the computer, as she confirms when asked.
	 */
	private void placeComputerCall() throws Exception {
		signIn("computer");
		final Class<?> endpoints = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager");
		assertTrue("computer offered", spinUntil(45000, () -> {
			boolean offered = false;
			for (Object endpoint : (List<?>) call(endpoints, "getEndpointsToDisplay")) {
				offered |= (Boolean) call(endpoint, "isComputer") && (Boolean) call(endpoint, "isAvailable");
			}
			return offered;
		}));
		assertEquals(null, call(endpoints, "getPreferredEndpoint"));
		confirmComputer();
		window = TypedNumberCallTest.dial(ui, display, "5551234", "call window");
	}

	/** Presses OK, once it shows, in the question a call asks: "You have no preferred device. Call with Computer?" */
	private void confirmComputer() throws Exception {
		final Object title = ui.loadClass("com.ibm.collaboration.realtime.telephony.core.strings.Messages").getField("title_call").get(null);
		final org.eclipse.swt.widgets.Display d = (org.eclipse.swt.widgets.Display) display;
		d.timerExec(200, new Runnable() {
			public void run() {
				for (org.eclipse.swt.widgets.Shell s : d.getShells()) {
					if (s.isVisible() && title.equals(s.getText()) && s.getDefaultButton() != null) {
						s.getDefaultButton().notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
						return;
					}
				}
				d.timerExec(200, this);
			}
		});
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
		} finally {
			// the windows and the display work of this platform end with it; the next test's platform shares the display
			TypedNumberCallTest.shutdown(display);
		}
	}

	/**
	 * A call held at the server is resumed with the window's resume button; the transfer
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
		// disconnected, or closed (where the server's end reaches the window first and its setting closes it)
		assertTrue("window shows the end", spinUntil(5000, () -> !(Boolean) call(window, "isConnected") || call(window, "getShell") == null));
	}

	/**
	 * On the computer (the user has no preferred device): the server rings the soft phone, which answers; the window's hold,
	 * mute and dial pad then work on the call (the keys reach the server as DTMF); a second call, to bob,
	 * is merged with it (the number merged in shows by its number).
	 */
	@Test
	public void computerCallIsHeldMutedAndDialled() throws Exception {
		placeComputerCall();
		final Object data = call(field(call(window, "getCall"), "_callId"), "getProviderData");
		assertTrue("soft phone leg", spinUntil(10000, () -> call(data, "getSoftphoneCallId") != null));
		call(call(window, "getCallActionToolBar"), "loadCallActions");
		for (String id : new String[] { "ToolBarPause", "ToolBarMute", "ToolBarDialpad" }) {
			assertEquals(id, Boolean.TRUE, call(button(id), "isEnabled"));
		}

		call(button("ToolBarPause"), "run");
		final Object resume = button("ToolBarResumeCall");
		assertTrue("held", spinUntil(5000, () -> (Boolean) call(window, "isCallPaused") && (Boolean) call(resume, "isVisible")));
		call(resume, "run");
		assertTrue("resumed", spinUntil(5000, () -> !(Boolean) call(window, "isCallPaused")));

		final Object mute = button("ToolBarMute");
		for (final boolean muted : new boolean[] { true, false }) {
			call(mute, "run");
			assertTrue("muted " + muted, spinUntil(5000, () -> call(mute, "isMuted").equals(muted)));
		}

		call(button("ToolBarDialpad"), "run");
		Object[] keys = (Object[]) field(field(ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarDialpad"), "_currentDialpad"), "buttons");
		Class<?> event = ui.loadClass("org.eclipse.swt.widgets.Event");
		for (int key : new int[] { 4, 2, 11 }) {
			for (int type : new int[] { 3, 4 }) { // SWT.MouseDown, SWT.MouseUp
				Object press = event.getConstructor().newInstance();
				event.getField("button").set(press, 1);
				event.getField("x").set(press, 2);
				event.getField("y").set(press, 2);
				keys[key].getClass().getMethod("notifyListeners", int.class, event).invoke(keys[key], type, press);
			}
		}
		final Object server = call(sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn"), "getRunning");
		final Object serverCallId = call(data, "getCallId");
		assertTrue("digits at the server", spinUntil(5000, () -> "42#".equals(call(server, "getDtmf", serverCallId))));

		// bob called too, as the invite dialog's Send calls the people picked: the two calls are merged,
		// the typed number joining bob's call, where it shows by its number
		final Object typed = call(window, "getCall");
		final Object bob = ui.loadClass("com.ibm.collaboration.realtime.people.PeopleUtil").getMethod("getPerson", String.class, String.class, boolean.class, boolean.class)
				.invoke(null, "bob", call(community, "getId"), false, true);
		assertTrue("directory entry", spinUntil(5000, () -> call(bob, "getDirectoryInfo") != null));
		Object persons = java.lang.reflect.Array.newInstance(ui.loadClass("com.ibm.collaboration.realtime.people.Person"), 1);
		java.lang.reflect.Array.set(persons, 0, bob);
		confirmComputer();
		ui.loadClass(TelephonyUtil.class.getName()).getMethod("startAudioCall", persons.getClass()).invoke(null, persons);
		final Class<?> windows = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler");
		final Object[] second = new Object[1];
		assertTrue("second call", spinUntil(15000, () -> {
			for (Object w : ((Map<?, ?>) call(windows, "getAllOpenCallWindows")).values()) {
				second[0] = call(w, "getCall") != typed && (Boolean) call(w, "isConnected") ? call(w, "getCall") : second[0];
			}
			return second[0] != null;
		}));
		final Object toBob = second[0];
		final Object merge = button("ToolBarMergeCalls");
		assertTrue("merge offered", spinUntil(5000, () -> (Boolean) call(merge, "isEnabled")));
		call(typed, "mergeCalls", toBob);
		final Class<?> participant = ui.loadClass("com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal");
		assertTrue("merged", spinUntil(10000, () -> {
			boolean joined = false;
			for (Object p : (List<?>) call(toBob, "getParticipants")) {
				joined |= "tel:5551234".equals(participant.getMethod("getAddressUri").invoke(p)) && (Boolean) participant.getMethod("isConnected").invoke(p);
			}
			return joined && (Boolean) call(typed, "isEnded");
		}));
		call(ui.loadClass(TelephonyCallHandler.class.getName()), "endCall", call(toBob, "getId"), false);
		assertTrue("ended", spinUntil(10000, () -> (Boolean) call(toBob, "isEnded")));
	}

	/** A text the call window's toolbar is given for its left shows there, in a label of the toolbar. */
	@Test
	public void toolbarShowsTextAtItsLeft() throws Exception {
		placeCall();
		Object toolbar = call(window, "getCallActionToolBar");
		call(toolbar, "displayText", "Recording", 16384); // SWT.LEFT
		List<Object> shown = new ArrayList<Object>();
		for (Object child : (Object[]) call(toolbar, "getChildren")) {
			if (child.getClass().getSimpleName().equals("Label") && (Boolean) call(child, "getVisible")) {
				shown.add(call(child, "getText"));
			}
		}
		assertEquals(java.util.Arrays.asList("Recording"), shown);
	}

	/**
	 * The tray icon of the call window offers, in its menu, the tray call actions of the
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

	/** Alice's participant-name label in the call window's shell. */
	private Object aliceNameLabel() throws Exception {
		Class<?> participant = ui.loadClass("com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal");
		Object alice = null;
		for (Object p : (List<?>) call(call(window, "getCall"), "getParticipants")) {
			alice = "alice".equals(call(participant.getMethod("getPerson").invoke(p), "getContactId")) ? p : alice;
		}
		return ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.internal.CallParticipantName").getConstructors()[0]
				.newInstance(call(window, "getShell"), alice, false, false);
	}

	/**
	 * A participant's name label follows its person's status: when alice logs out, the change (on
	 * the session's thread) rebuilds the label's menu and still reaches the people service's later listeners.
	 */
	@Test
	public void participantNameFollowsStatusChanges() throws Exception {
		placeCall();
		final Object label = aliceNameLabel();
		call(label, "setMenu", (Object) null);
		final List<Object> heard = new java.util.concurrent.CopyOnWriteArrayList<Object>();
		Class<?> listener = ui.loadClass("com.ibm.collaboration.realtime.people.PersonListener");
		call(call(ui.loadClass("com.ibm.collaboration.realtime.people.PeopleUtil"), "getPeopleService"), "addPersonListener",
				java.lang.reflect.Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] { listener }, (proxy, m, args) -> heard.add(args[0])));
		call(community, "logout");
		community = null;
		assertTrue("status change heard, menu rebuilt", spinUntil(5000, () -> !heard.isEmpty() && call(label, "getMenu") != null));
	}

	/** A participant's name label, once disposed, is no longer held for its person's status changes. */
	@Test
	public void disposedParticipantNameIsReleased() throws Exception {
		placeCall();
		Object label = aliceNameLabel();
		call(label, "dispose");
		final java.lang.ref.WeakReference<Object> released = new java.lang.ref.WeakReference<Object>(label);
		label = null;
		assertTrue("released", spinUntil(5000, () -> {
			System.gc();
			return released.get() == null;
		}));
	}
}
