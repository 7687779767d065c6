/*
 * Exercises the telephony UI bundle inside a started platform, entirely through reflection,
 * because its classes live in the bundle's class loader and not the test's. The first test starts
 * the bundle and initializes its plug-in singleton. It then checks the contributed call-window and
 * tray actions, the person action, the validators, a preference page built from the extension
 * registry, tray and incoming-call actions driven against proxy windows and calls, and dial-pad
 * DTMF. The second test registers a proxy call provider, places a call, opens its window and feeds
 * provider events through the captured listener, spinning the display between steps. Both shut the
 * platform down in finally blocks.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The telephony UI in the packed platform: its plug-in starts, the call window's buttons, the tray's
 * call controls and the call validators come from its plugin.xml, and the shared call person action
 * that the name menus and chat windows look up is the telephony one.
 */
public class TelephonyUIPlatformTest {

	/**
	 * Matches the first public method, inherited ones included, by name and argument count only,
	 * so overloads of equal arity are not told apart. Primitive results come back boxed, which is
	 * why assertions compare against Boolean.TRUE and Boolean.FALSE.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (java.lang.reflect.Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				// Without this, a public method declared on a non-public implementation class
				// fails with IllegalAccessException.
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		// A missing name or arity ends the test with an exception instead of returning null.
		throw new NoSuchMethodException(name);
	}

	/** An implementation of the bundle's interface that answers from the map (else false/0/null) and records the calls. */
	private static Object fake(Bundle bundle, String type, final java.util.Map<String, Object> answers, final List<String> calls)
			throws Exception {
		// Loaded through the bundle, so the proxy implements the very Class the bundle's code
		// checks against, and it passes as an argument to the bundle's methods.
		Class<?> c = bundle.loadClass(type);
		return java.lang.reflect.Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, (proxy, m, args) -> {
			// Object methods are answered directly and not logged. equals is identity and hashCode
			// is the identity hash, so proxies work in sets and as map keys at the community
			// check. Any other Object method, such as toString, returns the type name.
			if (m.getDeclaringClass() == Object.class) {
				return m.getName().equals("equals") ? (Object) (proxy == args[0])
						: m.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type;
			}
			// Logged as name plus argument list, e.g. sendDtmfEvent with 4 becomes
			// "sendDtmfEvent[4]". A no-argument call has null args and logs the bare name, e.g.
			// "close".
			calls.add(m.getName() + (args == null ? "" : java.util.Arrays.asList(args).toString()));
			// Answers are keyed by method name alone, so every overload of a name gets the same
			// value.
			if (answers.containsKey(m.getName())) {
				return answers.get(m.getName());
			}
			// A proxy handler returning null for a primitive return type throws, so boolean and
			// int methods default to false and 0. Every other return type gets null.
			Class<?> r = m.getReturnType();
			Object none = null;
			if (r == boolean.class) {
				none = Boolean.FALSE;
			} else if (r == int.class) {
				none = Integer.valueOf(0);
			}
			return none;
		});
	}

	/**
	 * Needs the platform started under "telui" and the telephony UI bundle active. Every later
	 * step reaches the bundle only through the plug-in instance and classes loaded from the
	 * bundle.
	 */
	@Test
	public void pluginRegistersCallWindowTrayAndPersonActions() throws Exception {
		// the bundles use this JVM's SWT (the tests' display), so the call-window pages can be made here
		BundleContext context = TypedNumberCallTest.startPlatform("telui");
		// The finally block shuts the platform down even when an assertion fails midway.
		try {
			Bundle ui = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.telephony.ui");
			assertEquals(Bundle.ACTIVE, ui.getState());
			// Looked up through the bundle, so getDefault answers from the started bundle's own
			// copy of the class.
			Object plugin = ui.loadClass(TelephonyUIPlugin.class.getName()).getMethod("getDefault").invoke(null);
			// what the call handler does once the call service is up
			call(plugin, "initialize");

			// the call window's mute button: contributed to the "call" group, made as its own class
			Object mute = null;
			// Collects every id, so a failed lookup prints them all in the assertion message.
			List<String> ids = new ArrayList<String>();
			for (Object descriptor : (List<?>) call(plugin, "getCallActions")) {
				ids.add((String) call(descriptor, "getId"));
				// Matched by suffix; if several ids match, the last one wins.
				if (ids.get(ids.size() - 1).endsWith(".toolbar.ToolBarMute")) {
					mute = descriptor;
				}
			}
			assertNotNull(ids.toString(), mute);
			assertEquals("call", call(mute, "getToolbarPath"));
			assertEquals("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarMute",
					call(mute, "getAction", "com.ibm.collaboration.realtime.telephony.ui").getClass().getName());
			assertTrue(ids.contains("com.ibm.collaboration.realtime.telephony.ui.callactions.IncomingCallDeclineOptions"));

			// the tray's call menu: show window, mute, hang up, leave
			List<String> tray = new ArrayList<String>();
			for (Object descriptor : (List<?>) call(plugin, "getTrayCallActions")) {
				// Only simple class names are collected, so containsAll below ignores order and
				// any extra tray actions.
				tray.add(call(descriptor, "getAction").getClass().getSimpleName());
			}
			assertTrue(tray.toString(), tray.containsAll(java.util.Arrays.asList("DisplayCallWindowTrayCallAction",
					"MuteTrayCallAction", "HangUpTrayCallAction", "LeaveCallTrayCallAction")));

			// the person action behind "Call" in name menus and chat windows
			Object person = ui.loadClass("com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil")
					.getMethod("getPersonAction", String.class)
					.invoke(null, "com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction");
			// Compared by name, because the class comes from the bundle's loader and not the
			// test's.
			assertEquals("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction", person.getClass().getName());

			// the validators asked before a call starts
			Object handler = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.validator.CallValidationHandlerImpl")
					.getConstructor().newInstance();
			// An exact count, so adding or removing a validator the handler gathers means changing
			// this number.
			assertEquals(13, ((List<?>) call(handler, "getCallValidators")).size());

			// a call's callees of another community than the caller's are not callable; the call goes on with the rest
			Object options = call(ui.loadClass("com.ibm.collaboration.realtime.telephony.CallFactory").getMethod("getInstance").invoke(null),
					"createCallOptions");
			((java.util.Properties) call(options, "getProperties")).setProperty("communityId", "c1");
			// The caller's community is "c1" (set just above). Ann shares it, so she stays
			// callable.
			java.util.Map<String, Object> ann = new java.util.HashMap<String, Object>();
			ann.put("getCommunityId", "c1");
			ann.put("getDisplayName", "Ann");
			// Bob starts as a copy of Ann's answers and overrides both keys; any key later added
			// to Ann's map and not to Bob's is shared.
			java.util.Map<String, Object> bob = new java.util.HashMap<String, Object>(ann);
			bob.put("getCommunityId", "c2");
			bob.put("getDisplayName", "Bob");
			String personType = "com.ibm.collaboration.realtime.people.Person";
			// Built with the bundle's Person as component type so setCallees accepts it; a plain
			// Object[] would be rejected by invoke.
			Object[] callees = (Object[]) java.lang.reflect.Array.newInstance(ui.loadClass(personType), 2);
			callees[0] = fake(ui, personType, ann, new ArrayList<String>());
			callees[1] = fake(ui, personType, bob, new ArrayList<String>());
			// The cast keeps varargs from spreading the two callees into two arguments; the array
			// goes in as the single argument.
			call(options, "setCallees", (Object) callees);
			Object sameCommunity = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.validator.SameCommunityValidator")
					.getConstructor().newInstance();
			// validateCall passes even with Bob off-community, because the call goes on with the
			// callable people.
			assertEquals(Boolean.TRUE, call(sameCommunity, "validateCall", options));
			// Set equality relies on the proxies' identity equals and hashCode, so only Ann's
			// exact proxy matches.
			assertEquals(java.util.Collections.singleton(callees[0]), call(sameCommunity, "getCallablePeople", (Object) callees));
			assertTrue(((java.util.Map<?, ?>) call(sameCommunity, "getNotCallablePeopleWithReasons")).containsKey(callees[1]));

			// The call-window preference page, made as the workbench makes it from its plugin.xml entry,
			// shows the stored warning setting and stores the user's change
			Object store = call(plugin, "getPreferenceStore");
			// Storing false first means an unchecked box proves the page reads the store, and true
			// afterwards proves performOk wrote it.
			store.getClass().getMethod("setValue", String.class, boolean.class).invoke(store, "warnCallAway", false);
			// SWT classes come through the bundle so the shell is of the type the bundle's page
			// expects as parent.
			Class<?> displayClass = ui.loadClass("org.eclipse.swt.widgets.Display");
			Object display = displayClass.getMethod("getDefault").invoke(null);
			Object shell = ui.loadClass("org.eclipse.swt.widgets.Shell").getConstructor(displayClass).newInstance(display);
			try {
				Object page = null;
				Object registry = ui.loadClass("org.eclipse.core.runtime.Platform").getMethod("getExtensionRegistry").invoke(null);
				// Scans all preference page contributions; the last matching id wins, and with no
				// match the page stays null and the next call fails.
				for (Object entry : (Object[]) call(registry, "getConfigurationElementsFor", "org.eclipse.ui.preferencePages")) {
					if (String.valueOf(call(entry, "getAttribute", "id")).endsWith(".CallWindowPreferencePage")) {
						// Instantiates the class attribute the same way the workbench does.
						page = call(entry, "createExecutableExtension", "class");
					}
				}
				// The cast passes one null argument; a bare null would make args itself null and
				// break the arity match.
				call(page, "init", (Object) null);
				call(page, "createControl", shell);
				// Reads a private field, so renaming the checkbox in the page breaks this test.
				java.lang.reflect.Field away = page.getClass().getDeclaredField("btnCallAway");
				away.setAccessible(true);
				Object box = away.get(page);
				assertEquals(Boolean.FALSE, call(box, "getSelection"));
				call(box, "setSelection", true);
				assertEquals(Boolean.TRUE, call(page, "performOk"));
				assertEquals(Boolean.TRUE, call(store, "getBoolean", "warnCallAway"));

				// The tray's "show call window" brings the minimized call window back; "leave call"
				// shows for a call that can be left and leaves it through the call window
				call(shell, "open");
				call(shell, "setMinimized", true);
				List<String> windowCalls = new ArrayList<String>();
				java.util.Map<String, Object> windowAnswers = new java.util.HashMap<String, Object>();
				// The window proxy hands out the real shell and reports a missed call, which the
				// incoming-call actions below read. All its calls land in windowCalls.
				windowAnswers.put("getControlShell", shell);
				windowAnswers.put("isMissedCall", Boolean.TRUE);
				Object window = fake(ui, ICallWindow.class.getName(), windowAnswers, windowCalls);
				java.util.Map<String, Object> callAnswers = new java.util.HashMap<String, Object>();
				// Every capability query answers true, and the call's id is "call-1".
				callAnswers.put("isCapabilitySupported", Boolean.TRUE);
				callAnswers.put("getId", "call-1");
				Object theCall = fake(ui, "com.ibm.collaboration.realtime.telephony.Call", callAnswers, new ArrayList<String>());
				// Each tray action gets the same window and call before its checks run.
				for (Object descriptor : (List<?>) call(plugin, "getTrayCallActions")) {
					Object action = call(descriptor, "getAction");
					call(action, "setControl", window);
					call(action, "setCall", theCall);
					if (action.getClass().getSimpleName().equals("DisplayCallWindowTrayCallAction")) {
						call(action, "run");
						assertEquals(Boolean.FALSE, call(shell, "getMinimized"));
					} else if (action.getClass().getSimpleName().equals("LeaveCallTrayCallAction")) {
						assertEquals(Boolean.TRUE, call(action, "isVisible"));
						call(action, "run");
						// The call proxy's toString is its type name, so the expected entry is
						// "stopCall[" + that name + ", true]".
						assertTrue(windowCalls.toString(), windowCalls.contains("stopCall[" + theCall + ", true]"));
					}
				}

				// A passcode typed on the dial pad goes to the call as DTMF events, '*' as 10 and '#' as 11
				List<String> dtmf = new ArrayList<String>();
				// A separate log, so only the dial pad's calls on this proxy are recorded.
				Object dtmfCall = fake(ui, "com.ibm.collaboration.realtime.telephony.Call", callAnswers, dtmf);
				ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.dialogs.DialPad")
						.getMethod("sendPasscode", ui.loadClass("com.ibm.collaboration.realtime.telephony.Call"), String.class)
						.invoke(null, dtmfCall, "4*#");
				// "4*#" must give exactly 4, 10, 11 in order. Any other method sendPasscode calls
				// on the call, even getId, would be logged and fail the equality.
				assertEquals(java.util.Arrays.asList("sendDtmfEvent[4]", "sendDtmfEvent[10]", "sendDtmfEvent[11]"), dtmf);

				// On a missed call the incoming-call window offers "close" instead of the decline options
				Object missed = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.callactions.IncomingCallMissed")
						.getConstructor().newInstance();
				Object decline = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.callactions.IncomingCallDeclineOptions")
						.getConstructor().newInstance();
				// Both actions see the same window, whose isMissedCall answers true.
				call(missed, "setControl", window);
				call(decline, "setControl", window);
				assertEquals(Boolean.TRUE, call(missed, "isVisible"));
				assertEquals(Boolean.FALSE, call(decline, "isVisible"));
				call(missed, "run");
				// Running the missed-call action must first clear do-not-close and then close the
				// window.
				assertTrue(windowCalls.toString(), windowCalls.contains("setDoNotClose[false]") && windowCalls.contains("close"));
			} finally {
				// Disposed before the outer finally shuts the platform down.
				call(shell, "dispose");
			}
		} finally {
			// Uses the test's Display class directly, since the bundles share this JVM's SWT.
			TypedNumberCallTest.shutdown(org.eclipse.swt.widgets.Display.getDefault()); // with the windows it left
		}
	}

	/** Runs the display's pending work for a while. */
	private static void spin(Object display, int millis) throws Exception {
		// Runs for the full time even when idle. When readAndDispatch reports no pending work it
		// sleeps 20 ms instead of busy-looping, so spin(display, 300) takes about 300 ms.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!(Boolean) call(display, "readAndDispatch")) {
				Thread.sleep(20);
			}
		}
	}

	/**
	 * A call placed through a provider opens a call window; the window shows the call connected
	 * and held as the provider's events say, and closes when the provider ends the call.
	 */
	@Test
	public void callWindowFollowsTheProvidersEvents() throws Exception {
		// Same platform name and bundle start as the first test; the call window is then driven by
		// the provider's events and not by a fake window.
		BundleContext context = TypedNumberCallTest.startPlatform("telui");
		try {
			Bundle ui = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.telephony.ui");
			Object plugin = ui.loadClass(TelephonyUIPlugin.class.getName()).getMethod("getDefault").invoke(null);
			call(plugin, "initialize");
			Object display = ui.loadClass("org.eclipse.swt.widgets.Display").getMethod("getDefault").invoke(null);

			// a provider that places the call and hands its listener to the test
			final Object[] listener = new Object[1];
			final List<String> ops = new ArrayList<String>();
			// startCall on the provider returns this id, which is how the manager's call ends up
			// as "call-6".
			final Object callId = ui.loadClass("com.ibm.collaboration.realtime.telephony.internal.service.CallId")
					.getConstructor(String.class, Object.class).newInstance("call-6", null);
			Class<?> providerType = ui.loadClass("com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider");
			// addListener keeps the manager's listener so the test can deliver events as the
			// provider would. The service reports itself available, and startCall returns the
			// fixed id.
			Object provider = java.lang.reflect.Proxy.newProxyInstance(providerType.getClassLoader(), new Class<?>[] { providerType },
					(proxy, m, args) -> {
						if (m.getDeclaringClass() == Object.class) {
							return m.getName().equals("equals") ? (Object) (proxy == args[0])
									: m.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "provider";
						}
						ops.add(m.getName());
						if (m.getName().equals("addListener")) {
							listener[0] = args[0];
						} else if (m.getName().equals("startCall")) {
							return callId;
						} else if (m.getName().equals("isServiceAvailable")) {
							return Boolean.TRUE;
						}
						Class<?> r = m.getReturnType();
						// Unhandled methods get false, 0 or an empty list, so callers iterating a
						// result never meet null; everything else gets null.
						return r == boolean.class ? (Object) Boolean.FALSE : r == int.class ? (Object) Integer.valueOf(0)
								: List.class.isAssignableFrom(r) ? new ArrayList<Object>() : null;
					});
			Object manager = ui.loadClass("com.ibm.collaboration.realtime.telephony.internal.CallManagerImpl").getMethod("getInstance")
					.invoke(null);
			// listener[0] is filled when the manager calls addListener; it must be set before the
			// events below are delivered.
			call(manager, "addProvider", provider);
			Object factory = ui.loadClass("com.ibm.collaboration.realtime.telephony.CallFactory").getMethod("getInstance").invoke(null);
			Object address = call(factory, "createAddress");
			call(address, "setAddressUri", "tel:+15551234");
			Object options = call(factory, "createCallOptions");
			call(options, "setTelephoneCall", true);
			// as the call actions place it: the call window's listener follows the call's events
			Object windowListener = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowCListener")
					.getConstructor(String.class).newInstance("call-6");
			// Routed through the registered provider; the window listener is keyed by the same id
			// the provider returns.
			Object theCall = call(manager, "startCall", java.util.Collections.singletonList(address), options, windowListener);
			assertEquals("call-6", call(theCall, "getId"));

			Class<?> handler = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler");
			// Spinning afterwards lets the display run the work of opening before the window is
			// looked up by id.
			handler.getMethod("openCallWindow", ui.loadClass("com.ibm.collaboration.realtime.telephony.Call")).invoke(null, theCall);
			spin(display, 300);
			Object window = handler.getMethod("getCallWindow", String.class).invoke(null, "call-6");
			assertNotNull(window);
			// A freshly opened window starts not held.
			assertEquals(Boolean.FALSE, call(window, "isCallPaused"));

			Object events = ui.loadClass("com.ibm.collaboration.realtime.telephony.event.CallEventFactory").getMethod("getInstance")
					.invoke(null);
			// the local user and the callee join, the local user connects, then the call is held
			for (String id : new String[] { "me", "bob" }) {
				// One participantAdded event each for "me" and "bob"; only "me" gets isLocalUser
				// "true".
				Object added = call(events, "createParticipantAddedEvent");
				call(added, "setEventType", "participantAdded");
				call(added, "setCallId", "call-6");
				call(added, "setParticipantId", id);
				call(added, "setDisplayName", id);
				java.util.Properties p = new java.util.Properties();
				p.setProperty("isLocalUser", String.valueOf(id.equals("me")));
				call(added, "setProperties", p);
				call(listener[0], "processCallEvent", added);
			}
			// Delivered in order: "me" connects, then the call is paused.
			for (String type : new String[] { "participantConnected", "callPaused" }) {
				Object event = call(events, "createCallEvent");
				call(event, "setEventType", type);
				call(event, "setCallId", "call-6");
				call(event, "setParticipantId", "me");
				call(listener[0], "processCallEvent", event);
			}
			spin(display, 300);
			// Each state is checked after its own spin, giving the display time to apply queued
			// updates.
			assertEquals(Boolean.TRUE, call(window, "isConnected"));
			spin(display, 300);
			assertEquals(Boolean.TRUE, call(window, "isCallPaused"));

			// ended by the provider: with "close the window when the call ends" set, the window closes
			Object store = call(plugin, "getPreferenceStore");
			// Set before the termination event, because the window reads it when the call ends.
			store.getClass().getMethod("setValue", String.class, boolean.class).invoke(store, "closeWindow2", true);
			// Kept beforehand so its disposal can still be checked once the window has closed.
			Object shell = call(window, "getShell");
			Object ended = call(events, "createCallEvent");
			call(ended, "setEventType", "callTerminated");
			call(ended, "setCallId", "call-6");
			call(listener[0], "processCallEvent", ended);
			// A longer spin, giving the ending and the window closing time to finish.
			spin(display, 500);
			assertEquals(Boolean.TRUE, call(theCall, "isEnded"));
			assertEquals(Boolean.TRUE, call(shell, "isDisposed"));
		} finally {
			TypedNumberCallTest.shutdown(org.eclipse.swt.widgets.Display.getDefault()); // with the windows it left
		}
	}
}
