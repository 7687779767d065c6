/*
 * Drives the telephony client end to end through reflection. Calls are offered and hung up on the
 * server object that getRunning returns from the bundle at displays[4]. The client's call windows,
 * buttons and actions, loaded from the UI bundle at displays[0], are watched by spinning the SWT
 * display at displays[1] until a condition holds. incomingWindow is the shared wait that picks up
 * each new ringing window, and every shell is disposed between calls so that the next search can
 * only find the new one. Each test signs in first and always shuts the display down in its finally
 * block.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.call;
import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.callTyped;
import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.shutdown;
import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.signIn;
import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.signInWithDeskPhone;
import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.spinUntil;

import java.util.Map;

import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * With unified telephony on, a call from outside rings at the user's desk phone on the
 * telephony server (the stand-in on the log-in community); the client opens the incoming-call window,
 * the user answers on the desk phone and the window shows the call connected; a second call, declined,
 * ends at the server; one forwarded to another number (after a Forward to none) leaves the server and the user; a third, whose caller hangs up, shows as missed.
 * A user with no desk phone is rung at the computer (the soft phone), which answers a call accepted there.
 */
public class IncomingCallTest {

	/** The call window of a call ringing at the user, once the client shows it with its buttons. */
	static Object incomingWindow(Object display, final Class<?> windows) throws Exception {
		// A one-element array lets the lambda, which may only capture effectively final locals,
		// hand back the window it finds.
		final Object[] found = new Object[1];
		// Polls for up to 10 s. A window with an incoming call counts only once its action bar
		// exists, because the tests press its buttons right away. If several windows match, the
		// last one iterated is kept, so callers dispose old shells before the next call.
		assertTrue("incoming call window", spinUntil(display, 10000, () -> {
			for (Object w : ((Map<?, ?>) call(windows, "getAllOpenCallWindows")).values()) {
				if ((Boolean) call(w, "isIncomingCall") && call(w, "getCallActionBar") != null) {
					found[0] = w;
				}
			}
			return found[0] != null;
		}));
		// Never null here, since the assertion above fails when no window matched in time.
		return found[0];
	}

	/**
	 * With no phone of the user's own, a call rings at the computer once the soft phone is up, which the
	 * window shows as the device rung; after the caller hangs up, the window's buttons are reloaded for the
	 * ended call (its refresh: the call-in number asks the call's type, known by that device).
	 */
	@Test
	public void callToUserWithoutDeskPhoneRingsAtTheComputer() throws Exception {
		// signIn fills this array: index 0 is the UI bundle, 1 the display, 2 the community that
		// logs out, and 4 the bundle holding the server class. The finally block reads index 1.
		final Object[] displays = new Object[5];
		try {
			signIn("nodesk", displays);
			Bundle ui = (Bundle) displays[0];
			final Object display = displays[1];
			final Class<?> endpoints = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager");
			// Waits up to 45 s for an endpoint that is the computer and is available; until then
			// the call would have no computer to ring at.
			assertTrue("soft phone up", spinUntil(display, 45000, () -> {
				for (Object endpoint : (java.util.List<?>) call(endpoints, "getEndpointsToDisplay"))
					if ((Boolean) call(endpoint, "isComputer") && (Boolean) call(endpoint, "isAvailable"))
						return true;
				return false;
			}));
			// The running server object, reached through the class in the bundle at index 4. The
			// id that offerCall returns is the one that hasCall and hangUp take.
			Object running = call(((Bundle) displays[4]).loadClass(
					"com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn"), "getRunning");
			final Class<?> windows = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler");

			// a caller that is no known person, accepted at the computer: the soft phone answers, the call connects
			// with the caller's name, and the call is muted at the soft phone (the tray's Mute runs the window's)
			String unknown = (String) call(running, "offerCall", "alice", "tel:5550124", "Dora");
			// The caller's name may arrive after the window opens, so it is polled before the
			// window is answered.
			final Object accepted = incomingWindow(display, windows);
			assertTrue("caller's name", spinUntil(display, 10000, () -> String.valueOf(call(accepted, "getCallerName")).contains("Dora")));
			// The computer button of the action bar answers the call at the soft phone.
			call(call(call(accepted, "getCallActionBar"), "getComputerButton"), "performKeyboardAction", 13);
			assertTrue("connected", spinUntil(display, 20000, () -> (Boolean) call(accepted, "isConnected")));
			assertTrue("caller's name", String.valueOf(call(accepted, "getCallerName")).contains("Dora"));
			// The mute action is found by the class name of its toolbar item, and it must be
			// enabled once the call is connected.
			final Object mute = call(call(call(accepted, "getCallActionToolBar"), "getCallActionItem",
					"com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarMute"), "getAction");
			assertTrue("mute enabled", (Boolean) call(mute, "isEnabled"));
			// "More actions", a drop-down of the window, opens its items (its call is connected)
			Object more = call(call(call(accepted, "getCallActionToolBar"), "getCallActionItem",
					"com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarMore"), "getAction");
			// getMenu is given the window's shell; a menu with at least one item shows that the
			// drop-down is filled for a connected call.
			assertTrue("more actions", (Boolean) call(more, "isEnabled")
					&& (Integer) call(callTyped(more, "getMenu", call(accepted, "getShell")), "getItemCount") > 0);
			call(mute, "run");
			final Object local = call(call(accepted, "getCall"), "getLocalParticipant");
			// The mute state is read from the call's local participant and polled for up to 5 s,
			// because it may change only after the display runs more work.
			assertTrue("muted", spinUntil(display, 5000, () -> (Boolean) callTyped(local, "isMuted")));
			// Ends the call through TelephonyCallHandler by its id with false. The server must
			// then drop the id that offerCall returned.
			call(ui.loadClass(TelephonyCallHandler.class.getName()), "endCall", call(call(accepted, "getCall"), "getId"), false);
			assertTrue("ended at the server", spinUntil(display, 5000, () -> !(Boolean) call(running, "hasCall", unknown)));
			// Every shell is disposed so that incomingWindow, which keeps the last match, cannot
			// return the finished window for the next call.
			for (Object shell : (Object[]) call(display, "getShells")) {
				call(shell, "dispose");
			}

			String id = (String) call(running, "offerCall", "alice", "tel:5559999", "Erin");
			final Object window = incomingWindow(display, windows);
			// With no desk phone, the device the ringing window shows in use must be the computer.
			assertTrue("rings at the computer", (Boolean) call(call(window, "getDeviceInUse"), "isComputer"));
			// The caller hangs up before anyone answers, which turns the window into a missed
			// call.
			call(running, "hangUp", "alice", id);
			assertTrue("missed call", spinUntil(display, 5000, () -> (Boolean) call(window, "isMissedCall")));
			// Reloads the buttons for the ended call; any exception from the reload fails the
			// test.
			call(call(window, "getCallActionToolBar"), "loadCallActions");
			call(displays[2], "logout");
		} finally {
			// Runs even after a failed assertion, so the client is always shut down.
			shutdown(displays[1]);
		}
	}

	/**
	 * A desk-phone user answers one call at the desk phone, declines a second, forwards a third
	 * after an empty forward, and misses a fourth whose close action shuts the window.
	 */
	@Test
	public void incomingCallIsAnsweredDeclinedOrMissed() throws Exception {
		final Object[] displays = new Object[5];
		try {
			// This sign-in also fills index 3 with the desk phone.
			signInWithDeskPhone(displays);
			Bundle ui = (Bundle) displays[0];
			final Object display = displays[1];
			Object community = displays[2];
			Object desk = displays[3];
			// by default the user is alerted of incoming calls (the sound-alerts page's "alert for incoming calls")
			Object alerts = call(call(ui.loadClass("com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin"), "getDefault"),
					"getPreferenceStore");
			// The preference is read under its stored key; its default must be true.
			assertTrue("alert incoming", (Boolean) call(alerts, "getBoolean", "pref_event_9_alert_incoming"));

			// a call from outside rings at the desk phone; the user answers it there (the window's phone button)
			final Object running = call(((Bundle) displays[4]).loadClass(
					"com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn"), "getRunning");
			// The id of the first call is checked with hasCall while the call is connected and
			// again after it ends.
			final String first = (String) call(running, "offerCall", "alice", "tel:5557777", "Carol");
			final Class<?> windows = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler");
			final Object window = incomingWindow(display, windows);
			// a telephone call, as the decline options' forward dialog asks (a chat call would be forwarded as a new chat)
			assertTrue("telephone call", (Boolean) call(call(window, "getCall"), "isTelephoneCall"));
			// The phone button answers at the desk phone, so the server must still hold the call
			// once the window shows it connected.
			call(call(call(window, "getCallActionBar"), "getPhoneButton"), "performKeyboardAction", 13);
			assertTrue("connected", spinUntil(display, 10000, () -> (Boolean) call(window, "isConnected")));
			assertTrue((Boolean) call(running, "hasCall", first));
			call(ui.loadClass(TelephonyCallHandler.class.getName()), "endCall", call(call(window, "getCall"), "getId"), false);
			assertTrue("ended at the server", spinUntil(display, 5000, () -> !(Boolean) call(running, "hasCall", first)));
			for (Object shell : (Object[]) call(display, "getShells")) {
				call(shell, "dispose");
			}

			// another call, declined ("Decline"): it ends at the server
			final String second = (String) call(running, "offerCall", "alice", "tel:5558888", "Dave");
			Object ringing = incomingWindow(display, windows);
			// Declining a ringing call must make the server drop its id within 5 s, and the window
			// must never connect.
			call(call(call(ringing, "getCallActionBar"), "getDeclineButton"), "performKeyboardAction", 13);
			assertTrue("declined at the server", spinUntil(display, 5000, () -> !(Boolean) call(running, "hasCall", second)));
			assertFalse((Boolean) call(ringing, "isConnected"));

			// another, forwarded to a number not the user's (the decline options' forward): the caller goes there, the user's side ends
			final String fourth = (String) call(running, "offerCall", "alice", "tel:5556666", "Frank");
			final Object forwarded = incomingWindow(display, windows);
			// first a Forward with an empty list (the forward dialog's: to no address), which leaves the call known
			ui.loadClass(TelephonyCallHandler.class.getName()).getMethod("forwardIncomingCall", String.class,
					ui.loadClass("com.ibm.collaboration.realtime.telephony.Address")).invoke(null, call(forwarded, "getCallID"), null);
			// After the forward to a null Address above, which must leave the call in place, the
			// three-argument forward sends the call to another number together with the window's
			// incoming-call event. The server dropping the id shows that the call left the user.
			ui.loadClass(TelephonyCallHandler.class.getName()).getMethod("forwardIncomingCall", String.class, String.class,
					ui.loadClass("com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent"))
					.invoke(null, call(forwarded, "getCallID"), "tel:5554444", call(forwarded, "getIncomingCall"));
			assertTrue("forwarded away", spinUntil(display, 5000, () -> !(Boolean) call(running, "hasCall", fourth)));
			assertFalse((Boolean) call(forwarded, "isConnected"));

			// a third, whose caller hangs up first: the window tells of the missed call
			String third = (String) call(running, "offerCall", "alice", "tel:5559999", "Erin");
			final Object missed = incomingWindow(display, windows);
			call(running, "hangUp", "alice", third);
			assertTrue("missed call", spinUntil(display, 5000, () -> (Boolean) call(missed, "isMissedCall")));
			// its incoming-call actions now offer "close" (IncomingCallMissed), which closes the window
			spinUntil(display, 500, () -> false);
			// The action bar's private _incomingCallActions and its toolbar manager are read by
			// reflection, because only the manager's items show which actions are visible. The
			// loop keeps the visible IncomingCallMissed action.
			java.lang.reflect.Field actions = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.internal.CallActionBarPrototype")
					.getDeclaredField("_incomingCallActions");
			actions.setAccessible(true);
			java.lang.reflect.Field manager = actions.getType().getDeclaredField("_buttonsSToolBarManager");
			manager.setAccessible(true);
			Object close = null;
			for (Object item : (Object[]) call(manager.get(actions.get(call(missed, "getCallActionBar"))), "getItems")) {
				Object action = call(item, "getAction");
				if (action.getClass().getSimpleName().equals("IncomingCallMissed") && (Boolean) call(action, "isVisible")) {
					close = action;
				}
			}
			assertTrue("close offered", close != null);
			// The shell is taken before the action runs, so its disposal can be checked after the
			// window closes.
			final Object shell = call(missed, "getShell");
			call(close, "run");
			assertTrue("closed", spinUntil(display, 3000, () -> (Boolean) call(shell, "isDisposed")));
			call(community, "logout");
		} finally {
			shutdown(displays[1]);
		}
	}
}
