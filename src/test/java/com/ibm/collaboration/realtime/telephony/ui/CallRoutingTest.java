/*
 * Drives the client's telephony preferences end to end by reflection on classes loaded from the
 * client and service bundles, and checks each result against the per-user maps the running
 * telephony server keeps. Setup signs in through the shared helper, waits for the endpoint
 * settings to finish loading, adds a desk phone, starts a watchdog thread that closes lingering
 * dialogs, and saves the settings. Teardown stops that thread and shuts the platform down. Both
 * tests first wait until the server has given the new phone an id and the client lists it exactly
 * once. One test then picks the phone from the preferred-device menu and dials; the other builds a
 * timed call rule on the rules page and applies it.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.call;
import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.spinUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * With unified telephony on and no phone of her own yet, alice adds her desk number
 * (as the preferred-numbers page saves it), picks it in the contact list's preferred-device menu,
 * and makes a call rule with a time frame on the call-rules page; the telephony server (the stand-in
 * on the log-in community) names the new device, keeps the preferred device list and the rule.
 */
public class CallRoutingTest {

	/**
	 * Every class used here is loaded through these two bundles and every call on it goes through
	 * reflection, so nothing below is bound at compile time to the platform's types.
	 */
	private Bundle ui;
	private Bundle sti;
	private Object display;
	/**
	 * The running server instance found during setup; serverField reads its private per-user maps.
	 */
	private Object server;
	private Class<?> endpoints;
	/**
	 * Interrupted in shutDown so that a test which finishes before the timeout does not have its
	 * shells closed afterwards.
	 */
	private Thread watchdog;
	/** The desk phone alice adds, as the preferred-numbers page adds it. */
	private Object deskPhone;

	@Before
	public void signIn() throws Exception {
		// The finally block copies whatever the helper stored before any failure, so shutDown
		// still has a display to close when sign-in throws; only slots 0, 1 and 4 are used here.
		Object[] out = new Object[5];
		try {
			TypedNumberCallTest.signIn("callrouting", out);
		} finally {
			ui = (Bundle) out[0];
			display = out[1];
			sti = (Bundle) out[4];
		}
		// getRunning is called on the class itself, so it is a static lookup of the server that
		// sign-in started.
		server = call(sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn"), "getRunning");
		endpoints = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager");
		// once the endpoint settings are loaded (the log-in's job), as the preferred-numbers page is used after it
		final java.lang.reflect.Field loaded = endpoints.getDeclaredField("_settingsLoaded");
		// Both fields are static, which is why they are read below with a null target.
		final java.lang.reflect.Field status = endpoints.getDeclaredField("_loadSettingsStatus");
		loaded.setAccessible(true);
		status.setAccessible(true);
		// Pumps the display for up to 10 s until the loaded flag is true and the status prints as
		// IDLE; String.valueOf lets the status be an enum or null without a cast.
		assertTrue("settings loaded", spinUntil(display, 10000, () -> (Boolean) loaded.get(null) && "IDLE".equals(String.valueOf(status.get(null)))));
		// The phone is added only after loading has gone idle, so a later settings load cannot
		// replace the list that holds it.
		deskPhone = TypedNumberCallTest.addPhone(ui, "Desk", "5550100");
		// a dialog the test would stop on is closed after a while
		final Object d = display;
		// Sleeps 90 s, then closes every open shell and prints the titles it closed; an interrupt
		// from shutDown during either sleep lands in the catch and ends the thread quietly.
		watchdog = new Thread(() -> {
			try {
				Thread.sleep(90000);
				List<String> closed = new ArrayList<String>();
				TypedNumberCallTest.closeShells(d, closed);
				Thread.sleep(1000);
				System.err.println("closed " + closed);
			} catch (Exception e) {
				// the test ended first
			}
		});
		// A daemon thread never keeps the JVM alive after the tests end.
		watchdog.setDaemon(true);
		watchdog.start();
		// Saving comes after the phone is added, so the saved endpoints include the desk phone
		// that the tests then look for.
		call(endpoints, "saveSettings", true);
	}

	@After
	public void shutDown() throws Exception {
		// Null when setup failed before the thread was created.
		if (watchdog != null) {
			watchdog.interrupt();
		}
		TypedNumberCallTest.shutdown(display);
	}

	/** A field of the server stand-in, for what it keeps per user. */
	private Object serverField(String name) throws Exception {
		// getDeclaredField sees only fields declared on the runtime class itself, not on its
		// superclasses.
		java.lang.reflect.Field f = server.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(server);
	}

	/** The desk phone's id at the server, once the server has named it and the client lists it once. */
	private String deskAtTheServer() throws Exception {
		// One-element arrays carry the id and the last observation out of the lambda, which can
		// only capture effectively final locals.
		final String[] id = new String[1];
		final String[] seen = new String[1];
		boolean named = spinUntil(display, 10000, () -> {
			// The server's devices map is keyed by user id and holds an array of device objects,
			// or null before the first device list arrives.
			Object[] devices = (Object[]) ((Map<?, ?>) serverField("devices")).get("alice");
			int listed = 0;
			for (Object e : (List<?>) call(endpoints, "getEndpointsToDisplay")) {
				// Counts the displayed endpoints labelled "Desk"; a duplicate entry makes the
				// count 2 and keeps the wait going.
				listed += "Desk".equals(call(e, "getLabel")) ? 1 : 0;
			}
			// An id is taken only when the server holds exactly one device for the user; zero or
			// several leave it null.
			id[0] = devices == null || devices.length != 1 ? null : (String) call(devices[0], "getId");
			// Kept so that a timeout reports the last device array and count that were seen.
			seen[0] = java.util.Arrays.toString(devices) + " " + listed;
			return id[0] != null && id[0].length() > 0 && listed == 1;
		});
		assertTrue("named by the server, listed once: " + seen[0], named);
		return id[0];
	}

	/**
	 * The new number gets its id at the server and is listed once; picked in the status area's
	 * menu, it is the preferred device, where the server starts the user's calls.
	 */
	@Test
	public void deskPhonePickedInTheContactListIsPreferred() throws Exception {
		deskAtTheServer();
		// The toolbar instance of the preferred-devices action is the one whose drop-down menu the
		// status area shows.
		Object picker = call(ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.actions.PreferredDevicesAction"), "getToolBarInstance");
		// A fresh shell serves only as the parent for the menu.
		Object shell = ui.loadClass("org.eclipse.swt.widgets.Shell").getConstructor(display.getClass()).newInstance(display);
		Object menu = TypedNumberCallTest.callTyped(picker, "getMenu", shell);
		Class<?> event = ui.loadClass("org.eclipse.swt.widgets.Event");
		// The show event runs the menu's show listeners, as opening the menu would; its items are
		// read only after that.
		call(menu, "notifyListeners", 22 /* SWT.Show */, event.getConstructor().newInstance());
		Object deskItem = null;
		// Keeps the last item whose text contains "Desk"; if none matches, deskItem stays null and
		// the selection call below fails.
		for (Object item : (Object[]) call(menu, "getItems")) {
			deskItem = String.valueOf(call(item, "getText")).contains("Desk") ? item : deskItem;
		}
		call(deskItem, "notifyListeners", 13 /* SWT.Selection */, event.getConstructor().newInstance());
		// Selecting the item must make the desk phone the manager's preferred endpoint.
		assertEquals("Desk", call(call(endpoints, "getPreferredEndpoint"), "getLabel"));
		// a call now starts at the desk phone at the server
		Object window = TypedNumberCallTest.dial(ui, display, "5551234", "call window");
		// Each value in the server's calls map is a String array whose first two entries are
		// compared as the from and to addresses; any matching call sets the flag.
		boolean fromDesk = false;
		for (Object parties : ((Map<?, ?>) serverField("calls")).values()) {
			fromDesk |= "tel:5550100".equals(((String[]) parties)[0]) && "tel:5551234".equals(((String[]) parties)[1]);
		}
		assertTrue("from the desk phone at the server", fromDesk);
		// The call is ended through the handler by its client id, so no call is left open when
		// teardown runs.
		call(ui.loadClass(TelephonyCallHandler.class.getName()), "endCall", call(call(window, "getCall"), "getId"), false);
	}

	/** A rule made on the call-rules page, with a time frame in the server's time zone, is kept at the server. */
	@Test
	public void callRuleWithATimeFrameIsKeptAtTheServer() throws Exception {
		// the rules stored at the server and the page name the user's location: the location bundle starts with the
		// client's bundles, before the soft phone's registration stores the rules
		com.ibm.collaboration.realtime.application.PlatformStartTest.startBundle(ui.getBundleContext(), "com.ibm.collaboration.realtime.locationawareness");
		// Kept in a final local because the wait below compares it inside a lambda.
		final String desk = deskAtTheServer();
		// the default rule rings the computer: once the soft phone has registered (some 30 s after sign-in) and
		// the endpoints are loaded again, the desk phone alice added is known under its server id
		final Object devices = call(call(sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.service.STICallServiceProvider"),
				"getInstance"), "getSTIDeviceManager");
		// Waits up to 60 s for two things: the computer endpoint is available, and the device
		// manager maps the phone added in setup to the id the server gave it.
		assertTrue("computer", spinUntil(display, 60000, () -> (Boolean) call(endpoints, "isComputerAvailable")
				&& desk.equals(call(devices, "getEndpointDeviceId", deskPhone))));
		// The provider's user time zone must equal the JVM default, which is the zone the rule's
		// time frame is later built in.
		assertEquals(java.util.TimeZone.getDefault().getID(), call(call(sti.loadClass(
				"com.ibm.collaboration.realtime.telephony.sti.service.STICallServiceProvider"), "getInstance"), "getUserTimezoneId"));
		// the endpoints loaded with the computer name their device lists at the server, then store their rules there (a
		// store asked for while one runs follows it): the page is used once that is over, quiet for a second
		final Class<?> providerClass = sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.service.STICallServiceProvider");
		final Object provider = call(providerClass, "getInstance");
		// The pending-save flag on the provider and the store job on the rule manager are both
		// read reflectively to tell when rule storage has settled.
		final java.lang.reflect.Field pending = providerClass.getDeclaredField("_saveRulesAfterDeviceListCreation");
		final java.lang.reflect.Field storing = sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.service.STIRuleManager").getDeclaredField("_storeRulesJob");
		final java.lang.reflect.Method rules = providerClass.getDeclaredMethod("getSTIRuleManager");
		pending.setAccessible(true);
		storing.setAccessible(true);
		rules.setAccessible(true);
		// Quiet means the server holds more than one named list for the user, no save is waiting
		// for device-list creation, and no store job is set on the rule manager.
		java.util.concurrent.Callable<Boolean> quiet = () -> {
			Map<?, ?> named = (Map<?, ?>) ((Map<?, ?>) serverField("namedLists")).get("alice");
			return named != null && named.size() > 1 && !(Boolean) pending.get(provider) && storing.get(rules.invoke(provider)) == null;
		};
		// First wait, up to 40 s, for the first quiet moment.
		assertTrue("rules stored", spinUntil(display, 40000, quiet));
		// Each round gives a new store up to 1 s to start; if quiet breaks, the body waits up to
		// 40 s for it to return. The loop ends once a whole second stays quiet, or after ten
		// rounds.
		for (int i = 0; i < 10 && spinUntil(display, 1000, () -> !quiet.call()); i++) {
			assertTrue("rules stored", spinUntil(display, 40000, quiet));
		}
		Object page = sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.preferences.ConditionsPreferencePage").getConstructor().newInstance();
		Object shell = ui.loadClass("org.eclipse.swt.widgets.Shell").getConstructor(display.getClass()).newInstance(display);
		// The page builds its controls into the new shell, which is opened before any widget is
		// driven.
		TypedNumberCallTest.callTyped(page, "createControl", shell);
		call(shell, "open");
		Class<?> event = ui.loadClass("org.eclipse.swt.widgets.Event");
		List<Object> controls = new ArrayList<Object>();
		controls.add(shell);
		// Breadth-first walk: the list grows while it is indexed, so every descendant of every
		// composite is appended and visited in turn.
		for (int i = 0; i < controls.size(); i++) {
			if (ui.loadClass("org.eclipse.swt.widgets.Composite").isInstance(controls.get(i))) {
				controls.addAll(java.util.Arrays.asList((Object[]) call(controls.get(i), "getChildren")));
			}
		}
		// "Add new rule", the desk phone its preferred number, Monday to Friday 9 to 17 (the time-frame dialog's choice), Apply
		for (Object c : controls) {
			// Buttons are matched by simple class name and label, and every match is clicked, not
			// just the first.
			if (c.getClass().getSimpleName().equals("Button") && "Add new rule".equals(call(c, "getText"))) {
				call(c, "notifyListeners", 13, event.getConstructor().newInstance());
			}
		}
		for (Object c : controls) {
			// Controls that are not combos yield no items, which makes the index below -1.
			String[] items = c.getClass().getSimpleName().equals("Combo") ? (String[]) call(c, "getItems") : new String[0];
			// Looks up items[1] only when it mentions the desk phone and otherwise looks up null,
			// giving -1. For example ["Computer", "Desk 5550100"] gives 1, but if items[0] equals
			// items[1] the result is 0 and the combo is skipped.
			int deskItem = java.util.Arrays.asList(items).indexOf(items.length > 1 && items[1].contains("Desk") ? items[1] : null);
			if (deskItem > 0) { // the preferred-number combo: the computer, then the desk phone
				call(c, "select", deskItem);
				call(c, "notifyListeners", 13, event.getConstructor().newInstance());
				// Only the first matching combo is set.
				break;
			}
		}
		// "Anytime" becomes a time frame: the dialog (in the server's time zone) is taken as it offers, Monday to Friday
		call(display, "timerExec", 1000, (Runnable) () -> {
			try {
				for (Object dialog : (Object[]) call(display, "getShells")) {
					if (call(dialog, "getDefaultButton") != null && call(dialog, "isVisible").equals(Boolean.TRUE) && dialog != shell) {
						call(call(dialog, "getDefaultButton"), "notifyListeners", 13, event.getConstructor().newInstance());
					}
				}
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so reflection failures are wrapped.
				throw new RuntimeException(e);
			}
		});
		for (Object c : controls) {
			String[] items = c.getClass().getSimpleName().equals("Combo") ? (String[]) call(c, "getItems") : new String[0];
			// The time combo is recognised by having exactly two items, the second being
			// "Timeframe"; the first item is left unselected.
			if (items.length == 2 && items[1].equals("Timeframe")) {
				call(c, "select", 1);
				call(c, "notifyListeners", 13, event.getConstructor().newInstance());
			}
		}
		call(page, "performApply");
		// Waits up to 20 s for any rule name stored under the user at the server that starts with
		// this prefix; each poll rereads the server's rules map.
		assertTrue("rule at the server", spinUntil(display, 20000, () -> {
			for (Object name : ((Map<?, ?>) ((Map<?, ?>) serverField("rules")).get("alice")).keySet()) {
				if (String.valueOf(name).startsWith("$*$_0_null_1MTWHF")) {
					return true;
				}
			}
			return false;
		}));
	}
}
