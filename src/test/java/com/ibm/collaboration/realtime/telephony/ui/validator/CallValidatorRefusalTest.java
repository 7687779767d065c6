/*
 * Starts the packed platform once for the class, signs a user in, and registers a proxy call
 * service provider with the call manager. The proxy captures the listener the manager hands it and
 * records every call made on it in ops. Tests describe more providers through that listener, build
 * callees as proxy Person objects, and place calls through CallUtil.startCall with a fresh
 * validation handler. Meanwhile run closes each window the work opens and keeps its title and
 * labels. The dial pad test reuses the provider, whose startCall always returns call-7, to see
 * which keys reach it as sendDtmf.
 */
package com.ibm.collaboration.realtime.telephony.ui.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.application.PlatformStartTest;
import com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The call validators of the telephony UI's plugin.xml refuse a call as the program
 * asks them (CallUtil.startCall with a CallValidationHandlerImpl), each showing its message; the dial
 * pad's typed and pasted input is checked before it is dialled or sent as DTMF.
 */
public class CallValidatorRefusalTest {

	private static Bundle ui;
	private static Display display;
	private static String community;
	/**
	 * The listener passed to the provider's addListener. provider() sends its events through it,
	 * so it is null until the manager has called addListener.
	 */
	private static Object listener;
	private static Object loggedIn;
	/**
	 * Every call made on the registered provider, as method name plus argument list. The dial pad
	 * test clears it so it can read only the sendDtmf entries.
	 */
	private static final List<String> ops = new ArrayList<String>();

	/**
	 * Delegates to callTyped, so overloads are told apart by the first argument's type and methods
	 * of non-public classes can be invoked.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		return TypedNumberCallTest.callTyped(target, name, args);
	}

	private static Class<?> type(String name) throws Exception {
		// Names are relative to the telephony package; type("CallFactory") loads
		// com.ibm.collaboration.realtime.telephony.CallFactory through the UI bundle's loader.
		return ui.loadClass("com.ibm.collaboration.realtime.telephony." + name);
	}

	private static String msg(String key) throws Exception {
		// Reads the public static field of that key, so expected texts follow whatever the
		// bundle's messages hold.
		return (String) type("core.strings.Messages").getField(key).get(null);
	}

	/** An implementation of the bundle's interface answering from the map (else false/0/null), recording the calls. */
	private static Object fake(Class<?> c, Map<String, Object> answers, List<String> calls) {
		return Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, (proxy, m, args) -> {
			// equals, hashCode and toString are answered here and never recorded: identity
			// equality, identity hash, and a text built from the getId answer.
			if (m.getDeclaringClass() == Object.class) {
				return m.getName().equals("equals") ? (Object) (proxy == args[0])
						: m.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "fake " + answers.get("getId");
			}
			// Recorded before answering, so calls answered from the map are listed too.
			calls.add(m.getName() + (args == null ? "" : Arrays.asList(args).toString()));
			// Answers by method name alone, whatever the arguments; a null map value is returned
			// as null.
			if (answers.containsKey(m.getName())) {
				return answers.get(m.getName());
			}
			Class<?> r = m.getReturnType();
			// Defaults cover boolean, int and List returns only; every other return type gets
			// null.
			return r == boolean.class ? (Object) Boolean.FALSE : r == int.class ? (Object) Integer.valueOf(0)
					: List.class.isAssignableFrom(r) ? new ArrayList<Object>() : null;
		});
	}

	/** A callee of the community: online with voice chat and a current client, unless the answers say otherwise. */
	private static Object person(String id, Object... answers) throws Exception {
		Map<String, Object> a = new HashMap<String, Object>();
		a.put("getId", id);
		a.put("getContactId", id);
		a.put("getDisplayName", id);
		a.put("getCommunityId", community);
		a.put("getStatus", 1);
		a.put("isCapabilitySupported", Boolean.TRUE);
		a.put("getCapablityValue", "9.0");
		// Extra answers come as name/value pairs and override the defaults. person("bob",
		// "getStatus", 0) changes only getStatus to 0. An odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < answers.length; i += 2) {
			a.put((String) answers[i], answers[i + 1]);
		}
		// The calls made on a person are not kept.
		return fake(ui.loadClass("com.ibm.collaboration.realtime.people.PersonInternal"), a, new ArrayList<String>());
	}

	private static Object people(Object... persons) throws Exception {
		// A real Person[] of the bundle's type, because place looks startCall up with
		// callees.getClass().
		Object array = java.lang.reflect.Array.newInstance(ui.loadClass("com.ibm.collaboration.realtime.people.Person"), persons.length);
		for (int i = 0; i < persons.length; i++) {
			java.lang.reflect.Array.set(array, i, persons[i]);
		}
		return array;
	}

	/** A call service provider of the community, as it describes itself to the call manager. */
	private static void provider(String id, Set<String> capabilities, String... properties) throws Exception {
		Properties p = new Properties();
		p.setProperty("ServiceProviderId", id);
		p.setProperty("communityId", community);
		p.setProperty("ConferenceServiceName", "Service " + id);
		for (int i = 0; i < properties.length; i += 2) {
			p.setProperty(properties[i], properties[i + 1]);
		}
		Object events = call(type("event.CallEventFactory"), "getInstance");
		// The provider-properties event is delivered through the captured listener, as a provider
		// would announce itself. Extra properties come in key/value pairs, like person's answers.
		call(listener, "processCallEvent", call(events, "createProviderPropertiesEvent", p, capabilities));
	}

	/** The texts of a shell: its title and its labels. */
	private static String texts(Control c) {
		// Only Shell titles, Labels and Links add text. Any other control adds an empty piece, and
		// each child is appended after a '|' in tree order.
		StringBuilder sb = new StringBuilder(c instanceof Shell ? ((Shell) c).getText() : c instanceof Label ? ((Label) c).getText()
				: c instanceof org.eclipse.swt.widgets.Link ? ((org.eclipse.swt.widgets.Link) c).getText() : "");
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				sb.append('|').append(texts(child));
			}
		}
		return sb.toString();
	}

	/**
	 * Runs the work; each window it opens is recorded (title and labels) and handed to the action, then
	 * closed if still open. New shells left are disposed and the display's work run out.
	 */
	private static Object run(List<String> windows, Consumer<Shell> action, Callable<Object> work) throws Exception {
		// Shells already open before the work are never recorded and never disposed.
		Set<Shell> before = new HashSet<Shell>(Arrays.asList(display.getShells()));
		Set<Shell> seen = new HashSet<Shell>();
		Runnable closer = new Runnable() {
			public void run() {
				// Rescheduled first, so the closer repeats every 100 ms until cancelled. SWT
				// timers also fire inside a modal dialog's own event loop, which is how windows
				// opened while work.call() blocks get recorded and closed.
				display.timerExec(100, this);
				for (Shell s : display.getShells()) {
					// seen.add makes sure each shell is recorded and acted on only once. A hidden
					// shell is skipped until it shows.
					if (!s.isDisposed() && s.isVisible() && !before.contains(s) && seen.add(s)) {
						windows.add(texts(s));
						if (action != null) {
							action.accept(s);
						}
						// close is skipped when the action has already disposed the shell.
						if (!s.isDisposed()) {
							s.close();
						}
					}
				}
			}
		};
		display.timerExec(200, closer);
		try {
			Object result = work.call();
			// Half a second of dispatching after the work returns catches windows that were opened
			// asynchronously.
			for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
				if (!display.readAndDispatch()) {
					Thread.sleep(20);
				}
			}
			return result;
		} finally {
			// A negative delay cancels the timer, so the closer cannot fire while the shells are
			// being disposed.
			display.timerExec(-1, closer);
			for (Shell s : display.getShells()) {
				if (!before.contains(s)) {
					s.dispose();
				}
			}
			// Drains queued work until none is left, so the next run starts with an empty queue.
			while (display.readAndDispatch()) {
				// run out the work the windows queued
			}
		}
	}

	/** Places the call as the call actions do: through the validators of the plugin.xml, asked in order. */
	private static Object place(List<String> windows, Consumer<Shell> action, boolean telephone, String providerId, Object callees)
			throws Exception {
		// Call properties for the signed-in community and the given provider. The no-provider case
		// passes a null id here.
		Properties p = (Properties) call(type("internal.util.CallUtil"), "createCallProperties", community, providerId, null, null);
		Object handler = ui.loadClass(CallValidationHandlerImpl.class.getName()).getConstructor().newInstance();
		// startCall is looked up by exact parameter types and invoked inside run, so its windows
		// are recorded. It gets no endpoint and no listener, and its result is what place returns.
		return run(windows, action, () -> type("internal.util.CallUtil").getMethod("startCall", callees.getClass(),
				type("EndpointDescriptor"), boolean.class, boolean.class, type("CallListener"), type("internal.CallValidationHandler"),
				Properties.class).invoke(null, callees, null, telephone, false, null, handler, p));
	}

	@BeforeClass
	public static void startPlatform() throws Exception {
		// Work folder callval. Unlike signIn, this neither starts the STI bundle nor sets the
		// telephony preference.
		BundleContext context = TypedNumberCallTest.startPlatform("callval");
		ui = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.telephony.ui");
		Bundle application = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.application");
		display = Display.getDefault();
		// the signed-in user of the log-in community: the callees' community, the local person the number look-up asks for
		loggedIn = TypedNumberCallTest.logIn(application);
		// The community's id becomes the communityId of every person and provider built in these
		// tests.
		community = (String) call(loggedIn, "getId");

		// a provider that places calls (DTMF supported) and hands its listener to the test
		Map<String, Object> answers = new HashMap<String, Object>();
		// Every startCall on the provider returns the id call-7, the id the dial pad test later
		// opens its pad on.
		answers.put("startCall", type("internal.service.CallId").getConstructor(String.class, Object.class).newInstance("call-7", null));
		answers.put("isServiceAvailable", Boolean.TRUE);
		answers.put("isCapabilitySupported", Boolean.TRUE);
		Class<?> providerType = type("internal.service.CallServiceProvider");
		// Borrowing fake's handler lets the wrapping proxy below record and answer exactly as fake
		// does, with the same ops list.
		java.lang.reflect.InvocationHandler answer = Proxy.getInvocationHandler(fake(providerType, answers, ops));
		Object provider = Proxy.newProxyInstance(providerType.getClassLoader(), new Class<?>[] { providerType }, (proxy, m, args) -> {
			// Captures the listener, then answers as usual.
			if (m.getName().equals("addListener")) {
				listener = args[0];
			}
			return answer.invoke(proxy, m, args);
		});
		call(call(type("internal.CallManagerImpl"), "getInstance"), "addProvider", provider);
	}

	@AfterClass
	public static void stopPlatform() throws Exception {
		try {
			if (loggedIn != null) {
				// Logs out first, then disposes the shells and drains the queue. The platform
				// shutdown sits in finally, so it runs even if these steps fail.
				call(loggedIn, "logout");
			}
			for (Shell s : display == null ? new Shell[0] : display.getShells()) {
				s.dispose();
			}
			while (display != null && display.readAndDispatch()) {
				// nothing of this platform is left for the next test
			}
		} finally {
			EclipseStarter.shutdown();
		}
	}

	private static String bind(String key, Object arg) throws Exception {
		// Fills only the {0} placeholder; bind("exceeded_num_participants", 3) puts 3 where {0}
		// stands.
		return msg(key).replace("{0}", String.valueOf(arg));
	}

	@Test
	public void validatorsRefuseTheCallAndSayWhy() throws Exception {
		Set<String> telephony = new HashSet<String>(Arrays.asList("telephony"));
		// Each provider is announced through the listener before any call is placed, so the
		// validators can read its properties and capabilities.
		provider("test.voice", new HashSet<String>());
		provider("test.tel", telephony, "MaximumAudioConferenceUsers", "3");
		provider("test.account", telephony, "ClientIdRequired", "true");
		List<String> w = new ArrayList<String>();

		// no callees: the invite is offered, but with no preferred number the user is told to set one
		assertNull(place(w, null, false, "test.voice", people()));
		assertEquals(1, w.size());
		assertTrue(w.toString(), w.get(0).contains(msg("set_phone_number_short")));

		// no provider, and a telephone call through a provider without telephony
		w.clear();
		assertNull(place(w, null, false, null, people(person("bob"))));
		assertEquals(w.toString(), 1, w.size());
		assertTrue(w.toString(), w.get(0).contains(msg("server_unavailable")));
		w.clear();
		assertNull(place(w, null, true, "test.voice", people(person("bob"))));
		// The provider's name in the message is its ConferenceServiceName, Service test.voice.
		assertTrue(w.toString(), w.size() == 1 && w.get(0).contains(bind("selected_provider_does_not_support_telephony", "Service test.voice")));

		// the provider needs the user's account id, which is not set: the message links to the settings
		w.clear();
		assertNull(place(w, null, true, "test.account", people(person("bob"))));
		assertTrue(w.toString(), w.size() == 1 && w.get(0).contains(msg("prop_not_set_err")));

		// a lone callee who is offline cannot take a computer call
		w.clear();
		assertNull(place(w, null, false, "test.voice", people(person("bob", "getStatus", 0))));
		assertTrue(w.toString(), w.size() == 1 && w.get(0).contains(msg("cannot_participate_warning")));

		// the provider takes 3 parties: 3 callees and the caller are too many, 2 callees are not
		w.clear();
		assertNull(place(w, null, true, "test.tel", people(person("bob"), person("carol"), person("dave"))));
		assertTrue(w.toString(), w.size() == 1 && w.get(0).contains(bind("exceeded_num_participants", 3)));
		Object options = call(call(type("CallFactory"), "getInstance"), "createCallOptions");
		call(options, "setProperties", call(type("internal.util.CallUtil"), "createCallProperties", community, "test.tel", null, null));
		call(options, "setTelephoneCall", true);
		call(options, "setCallees", people(person("bob"), person("carol")));
		Object max = ui.loadClass(MaxNumberParticipantsValidator.class.getName()).getConstructor().newInstance();
		w.clear();
		// Two callees plus the caller make three parties, within the limit of 3. The validator
		// alone returns true and shows nothing.
		assertEquals(Boolean.TRUE, run(w, null, () -> call(max, "validateCall", options)));
		assertEquals(0, w.size());

		// an offline callee without a number: the user is asked for one; a number that is not one is
		// refused with a warning and the question stays open until the user cancels
		w.clear();
		List<Boolean> callEnabled = new ArrayList<Boolean>();
		// The action types into each Text found and records whether the default button is enabled
		// before any key event. It then sends KeyUp and presses the default button. The warning
		// this opens is recorded by run's closer before the action adds open true.
		assertNull(place(w, shell -> {
			for (Control c : all(shell)) {
				if (c instanceof Text) {
					((Text) c).setText("bob");
					callEnabled.add(shell.getDefaultButton().isEnabled()); // typed text, no key yet (a paste)
					c.notifyListeners(SWT.KeyUp, new org.eclipse.swt.widgets.Event());
					shell.getDefaultButton().notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
					w.add("open " + !shell.isDisposed());
				}
			}
		}, true, "test.tel", people(person("bob", "getStatus", 0))));
		// Three entries: the question, the invalid-number warning, and the open marker.
		assertEquals(w.toString(), 3, w.size());
		assertTrue(w.toString(), w.get(0).contains(bind("cannot_be_reached_no_phone_number", "bob")));
		assertTrue(w.toString(), w.get(1).contains(bind("invalid_number_msg", "bob")));
		assertEquals("open true", w.get(2));
		// A single entry, so the dialog held exactly one Text, and the button was enabled after
		// the paste-like setText.
		assertEquals(Arrays.asList(Boolean.TRUE), callEnabled);

		// a lone callee who does not want to be disturbed is not called: an error, no call-anyway choice
		Object handler = ui.loadClass(CallValidationHandlerImpl.class.getName()).getConstructor().newInstance();
		Object warning = null;
		// Picks the handler's WarningStatusValidator by simple class name. The last match wins,
		// and warning stays null if none is found.
		for (Object v : (List<?>) call(handler, "getCallValidators")) {
			warning = v.getClass().getSimpleName().equals("WarningStatusValidator") ? v : warning;
		}
		// The options from the participant check are reused, now for a computer call to a single
		// callee with status 3.
		call(options, "setTelephoneCall", false);
		call(options, "setCallees", people(person("bob", "getStatus", 3)));
		Object status = warning;
		w.clear();
		// The validator refuses with false and shows exactly one message.
		assertEquals(Boolean.FALSE, run(w, null, () -> call(status, "validateCall", options)));
		assertTrue(w.toString(), w.size() == 1 && w.get(0).contains(bind("person_to_voicechat_call_is_dnd_msg", "bob")));
	}

	/**
	 * Without a call the dial pad dials only a phone number (else it says so and stays open); on
	 * a call, typed keys and pasted text go to the call as DTMF, and keys that are not on the pad are
	 * not taken (a paste with one is refused whole, with a message).
	 */
	@Test
	public void dialPadTakesOnlyNumbersAndKeys() throws Exception {
		// Parent of both pads. Disposing it in finally removes them, and their remaining work is
		// then drained.
		Shell parent = new Shell(display);
		try {
			Class<?> padType = type("ui.dialogs.DialPad");
			java.lang.reflect.Field phoneField = padType.getDeclaredField("phone");
			phoneField.setAccessible(true);
			java.lang.reflect.Field button = padType.getDeclaredField("callButton");
			button.setAccessible(true);
			java.lang.reflect.Field shellField = padType.getDeclaredField("shell");
			shellField.setAccessible(true);

			Object pad = padType.getConstructor(Shell.class).newInstance(parent);
			call(pad, "layout");
			call(pad, "toggle", 10, 10);
			((Text) phoneField.get(pad)).setText("bob");
			List<String> w = new ArrayList<String>();
			Object dial = call(button.get(pad), "getAction");
			run(w, null, () -> call(dial, "run"));
			assertTrue(w.toString(), w.size() == 1 && w.get(0).contains(msg("num_not_valid")));
			assertFalse(((Shell) shellField.get(pad)).isDisposed());
			// ops shows the provider was never asked to start a call.
			assertFalse(ops.toString(), ops.toString().contains("startCall"));

			// a call on the pad's call id
			Object factory = call(type("CallFactory"), "getInstance");
			Object address = call(factory, "createAddress");
			call(address, "setAddressUri", "tel:5550101");
			Object options = call(factory, "createCallOptions");
			call(options, "setTelephoneCall", true);
			// Starts a call through the manager directly. The proxy provider gives it the id
			// call-7, which the second pad is built on.
			call(call(type("internal.CallManagerImpl"), "getInstance"), "startCall", java.util.Collections.singletonList(address),
					options, null);
			// This constructor takes a call id, so the pad sends keys to that call instead of
			// dialling.
			Object keys = padType.getConstructor(Shell.class, String.class).newInstance(parent, "call-7");
			call(keys, "layout");
			Text phone = (Text) phoneField.get(keys);
			// Both lists are cleared so that only what the typing below produces is counted.
			ops.clear();
			w.clear();
			// Each setText replaces the text. Per the assertions, single keys and a whole valid
			// paste are sent, while x and the paste 12a are not taken and the text is left
			// unchanged.
			run(w, null, () -> {
				phone.setText("5");
				phone.setText("x");
				phone.setText("1*#");
				phone.setText("12a");
				return null;
			});
			List<String> dtmf = new ArrayList<String>();
			for (String op : ops) {
				if (op.startsWith("sendDtmf")) {
					// Keeps what follows the last comma and space of the recorded call; an entry
					// ending in , 5] gives 5].
					dtmf.add(op.substring(op.lastIndexOf(',') + 2));
				}
			}
			assertEquals(Arrays.asList("5]", "1]", "10]", "11]"), dtmf);
			assertEquals("1*#", phone.getText());
			// Only the refused paste shows a message; the single x does not.
			assertTrue(w.toString(), w.size() == 1 && w.get(0).contains(bind("invalid_dialpad_paste", "12a")));
			// the pad's Call on the call closes it; the keys went as they were typed, none goes again
			ops.clear();
			run(w, null, () -> call(call(button.get(keys), "getAction"), "run"));
			// Running the pad's Call on a call sends no further DTMF.
			assertFalse(ops.toString(), ops.toString().contains("sendDtmf"));
		} finally {
			parent.dispose();
			while (display.readAndDispatch()) {
				// the pads' work
			}
		}
	}

	/**
	 * Every descendant control, depth first, with each parent listed before its children.
	 */
	private static List<Control> all(Composite parent) {
		List<Control> list = new ArrayList<Control>();
		for (Control c : parent.getChildren()) {
			list.add(c);
			if (c instanceof Composite) {
				list.addAll(all((Composite) c));
			}
		}
		return list;
	}
}
