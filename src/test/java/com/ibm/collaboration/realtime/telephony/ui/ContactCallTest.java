package com.ibm.collaboration.realtime.telephony.ui;

import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.call;
import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.spinUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * With unified telephony on, contacts of the signed-in user are called through the
 * program's own actions and the telephony provider to the telephony server (the stand-in on the
 * log-in community), at the numbers the community directory gives for them.
 */
public class ContactCallTest {

	private Bundle ui;
	private Bundle sti;
	private Object display;
	private Object community;
	/** Closes what is open after a while, so a dialog the call would stop on can't hang the test; their titles. */
	private Thread watchdog;
	private final List<String> closed = new java.util.concurrent.CopyOnWriteArrayList<String>();

	/** The platform with unified telephony on, its server started, alice signed in with her desk phone. */
	private void signIn() throws Exception {
		Object[] out = new Object[5];
		try {
			TypedNumberCallTest.signIn("contactcall", out);
		} finally {
			ui = (Bundle) out[0];
			display = out[1];
			community = out[2];
			sti = (Bundle) out[4];
		}
		TypedNumberCallTest.addDeskPhone(ui);
		final Object d = display;
		watchdog = new Thread(() -> {
			try {
				Thread.sleep(30000);
				TypedNumberCallTest.closeShells(d, closed);
			} catch (Exception e) {
				// the test ended first
			}
		});
		watchdog.setDaemon(true);
		watchdog.start();
	}

	/** The contact of that id, as the contact list holds it, with the directory entry that a name's card loads. */
	private Object person(String id) throws Exception {
		final Object person = ui.loadClass("com.ibm.collaboration.realtime.people.PeopleUtil")
				.getMethod("getPerson", String.class, String.class, boolean.class, boolean.class).invoke(null, id, call(community, "getId"), false, true);
		assertTrue("directory entry", spinUntil(display, 5000, () -> call(person, "getDirectoryInfo") != null));
		return person;
	}

	/** The one open call window's call once its participant of that id is connected at that number. */
	private Object connectedCall(final String participant, final String number) throws Exception {
		final Class<?> windows = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler");
		assertTrue("call window; closed: " + closed, spinUntil(display, 15000, () -> !((Map<?, ?>) call(windows, "getAllOpenCallWindows")).isEmpty()));
		final Object window = ((Map<?, ?>) call(windows, "getAllOpenCallWindows")).values().iterator().next();
		final Object theCall = call(window, "getCall");
		assertTrue("connected", spinUntil(display, 10000, () -> (Boolean) call(window, "isConnected")));
		Object callee = call(theCall, "getParticipant", participant);
		assertEquals(number, ui.loadClass("com.ibm.collaboration.realtime.telephony.Participant").getMethod("getAddressUri").invoke(callee));
		return theCall;
	}

	@After
	public void shutDown() throws Exception {
		// the windows and the display work of this platform end with it; the next test's platform shares the display
		if (watchdog != null) {
			watchdog.interrupt();
		}
		if (display != null) {
			call(community, "logout");
		}
		TypedNumberCallTest.shutdown(display);
	}

	/** Runs "Call" of the name menu on the contacts, as the workbench makes the action from its plugin.xml contribution. */
	private void callFromNameMenu(Object... persons) throws Exception {
		callFromNameMenu("TelephonyActionDelegate", persons);
	}

	/** Runs the name menu's action of that delegate on the selection (contacts or groups). */
	private void callFromNameMenu(String delegateName, Object... persons) throws Exception {
		Object delegate = null;
		Object registry = ui.loadClass("org.eclipse.core.runtime.Platform").getMethod("getExtensionRegistry").invoke(null);
		for (Object contribution : (Object[]) call(registry, "getConfigurationElementsFor", "org.eclipse.ui.popupMenus")) {
			for (Object action : (Object[]) call(contribution, "getChildren", "action")) {
				if (TypedNumberCallTest.class.getPackage().getName().concat(".actions." + delegateName).equals(call(action, "getAttribute", "id"))) {
					delegate = call(action, "createExecutableExtension", "class");
				}
			}
		}
		final List<Object> enabled = new ArrayList<Object>();
		Class<?> actionType = ui.loadClass("org.eclipse.jface.action.IAction");
		final Object action = java.lang.reflect.Proxy.newProxyInstance(actionType.getClassLoader(), new Class<?>[] { actionType },
				(proxy, m, args) -> {
					if (m.getName().equals("setEnabled")) {
						enabled.add(args[0]);
					}
					return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? Integer.valueOf(0) : null;
				});
		final Object selection = ui.loadClass("org.eclipse.jface.viewers.StructuredSelection").getConstructor(Object[].class)
				.newInstance((Object) persons);
		final Object theDelegate = delegate;
		final java.lang.reflect.Method changed = delegate.getClass().getMethod("selectionChanged", actionType,
				ui.loadClass("org.eclipse.jface.viewers.ISelection"));
		// the menu's item follows the selection: enabled once the telephony service is offered for the contacts
		assertTrue("enabled", spinUntil(display, 10000, () -> {
			enabled.clear();
			changed.invoke(theDelegate, action, selection);
			return enabled.equals(java.util.Collections.singletonList(Boolean.TRUE));
		}));
		delegate.getClass().getMethod("run", actionType).invoke(delegate, action);
	}

	/** "Call" on a contact's name menu calls the contact's directory number. */
	@Test
	public void contactIsCalledThroughTheNameMenuAction() throws Exception {
		signIn();
		callFromNameMenu(person("bob"));
		Object theCall = connectedCall("bob", "tel:5550199");
		call(ui.loadClass(TelephonyCallHandler.class.getName()), "endCall", call(theCall, "getId"), false);
		assertTrue("ended", spinUntil(display, 10000, () -> (Boolean) call(theCall, "isEnded")));
	}

	/** A number typed for a contact (the enter-number dialog keeps it as the contact's "addressUri") is the number called. */
	@Test
	public void numberTypedForAContactIsCalled() throws Exception {
		signIn();
		Object bob = person("bob");
		call(bob, "setData", "addressUri", "tel:5550123");
		callFromNameMenu(bob);
		Object theCall = connectedCall("bob", "tel:5550123");
		call(ui.loadClass(TelephonyCallHandler.class.getName()), "endCall", call(theCall, "getId"), false);
		assertTrue("ended", spinUntil(display, 10000, () -> (Boolean) call(theCall, "isEnded")));
	}

	/** The contact list window opened by the tray's action; the action's class. */
	private Class<?> openContactList() throws Exception {
		// without its tool bar's device picker, which reads the workbench's theme, which this platform has not
		((List<?>) call(call(ui.loadClass("com.ibm.collaboration.realtime.imhub.ImHub"), "getDefault"), "getStatusActions"))
				.removeIf(a -> a.getClass().getSimpleName().equals("PreferredDevicesAction"));
		Class<?> window = ui.loadClass("com.ibm.collaboration.realtime.imhub.actions.ShowWindowAction");
		call(window.getConstructor().newInstance(), "run", (Object) null);
		return window;
	}

	/** The open contact list's call options, gone while logged out, show again after the log-in. */
	@Test
	public void callOptionsShowAgainAfterANewLogIn() throws Exception {
		signIn();
		openContactList();
		final Object options = call(ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyBuddyListDelegate"), "getToolBarInstance");
		assertTrue("shown", spinUntil(display, 10000, () -> call(options, "getToolItemBounds") != null));
		call(community, "logout");
		assertTrue("gone", spinUntil(display, 10000, () -> call(options, "getToolItemBounds") == null));
		call(community, "login");
		assertTrue("shown again", spinUntil(display, 20000, () -> call(options, "getToolItemBounds") != null));
	}

	/** The contact list window's selection (what its menus act on) once the group's row is selected there. */
	private Object[] selectGroupRow() throws Exception {
		Class<?> window = openContactList();
		for (Shell s : ((Display) display).getShells()) {
			// The window keeps the size it opens with, its tool bar (the call options) filled
			org.junit.Assert.assertTrue(s.getSize().toString(), !s.isVisible() || s.getText().indexOf("alice") < 0 || s.getSize().equals(new org.eclipse.swt.graphics.Point(320, 480)));
			for (Control c : s.getChildren()) {
				for (TableItem row : c instanceof Table ? ((Table) c).getItems() : new TableItem[0]) {
					if (row.getData().getClass().getSimpleName().equals("TableGroup")) {
						row.getParent().setSelection(row);
						row.getParent().notifyListeners(SWT.Selection, new Event());
					}
				}
			}
		}
		return (Object[]) call(call(window, "getSelection"), "toArray");
	}

	/**
	 * "Call Group" of the menu of a group's row in the contact list window (two contacts, as the
	 * add-to-group dialog keeps them) starts a conference on the telephony server that the caller moderates,
	 * each member dialled at the directory number; ending it ends it there.
	 */
	@Test
	public void groupIsCalledAsAConference() throws Exception {
		signIn();
		Class<?> groups = ui.loadClass("com.ibm.collaboration.realtime.people.internal.GroupUtil");
		java.lang.reflect.Method add = groups.getMethod("addPersonToGroup", ui.loadClass("com.ibm.collaboration.realtime.people.Person"), String.class);
		add.invoke(null, person("bob"), "Team");
		add.invoke(null, person("carol"), "Team");
		callFromNameMenu("GroupTelephonyActionDelegate", selectGroupRow());
		final Object theCall = connectedCall("carol", "tel:5550177");
		final Class<?> participant = ui.loadClass("com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal");
		final Object bob = call(theCall, "getParticipant", "bob");
		assertEquals("tel:5550199", participant.getMethod("getAddressUri").invoke(bob));
		assertTrue("members connected", spinUntil(display, 10000, () -> (Boolean) participant.getMethod("isConnected").invoke(bob)
				&& (Boolean) participant.getMethod("isConnected").invoke(call(theCall, "getParticipant", "carol"))));
		assertEquals(Boolean.TRUE, participant.getMethod("isModerator").invoke(call(theCall, "getLocalParticipant")));
		final Object server = call(sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn"), "getRunning");
		final String serverCallId = (String) call(call(theCall, "getProviderData"), "getCallId");
		assertTrue("conference at the server", (Boolean) call(server, "hasCall", serverCallId) && (Boolean) call(theCall, "isConferenceCall"));
		call(ui.loadClass(TelephonyCallHandler.class.getName()), "endCall", call(theCall, "getId"), false);
		assertTrue("ended for all", spinUntil(display, 10000, () -> !(Boolean) call(server, "hasCall", serverCallId) && (Boolean) call(theCall, "isEnded")));
	}

	/** A contact conferenced into the call to bob (the invite dialog's way); the conference. */
	private Object conferenceWithCarol() throws Exception {
		callFromNameMenu(person("bob"));
		final Object theCall = connectedCall("bob", "tel:5550199");
		Object carol = ui.loadClass("com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil")
				.getMethod("createAddress", ui.loadClass("com.ibm.collaboration.realtime.people.Person"), boolean.class)
				.invoke(null, person("carol"), false);
		ui.loadClass(CallHandler.class.getName()).getMethod("addParticipants", String.class, List.class, String.class)
				.invoke(null, call(theCall, "getId"), java.util.Collections.singletonList(carol), "");
		assertTrue("conference", spinUntil(display, 10000, () -> (Boolean) call(theCall, "isConferenceCall")));
		return theCall;
	}

	/**
	 * The moderator's controls, a drop-down button of the call window, open under their
	 * button; locking the conference locks it at the server; ending the call ends it there for all,
	 * and the window of the ended call still refreshes its buttons.
	 */
	@Test
	public void moderatorLocksAndEndsTheConferenceForAll() throws Exception {
		signIn();
		final Object theCall = conferenceWithCarol();
		final Object window = ((Map<?, ?>) call(ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler"), "getAllOpenCallWindows"))
				.values().iterator().next();
		final Object toolbar = call(window, "getCallActionToolBar");
		// shown once the window knows its user as the moderator (the conference's join may tell it after the conference)
		assertTrue("drop-down under its button", spinUntil(display, 10000, () -> {
			call(toolbar, "loadCallActions");
			return call(call(TypedNumberCallTest.callTyped(toolbar, "getCallActionItem", "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarControl"), "getAction"), "getToolItemBounds") != null;
		}));
		final Object server = call(sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn"), "getRunning");
		final String serverCallId = (String) call(call(theCall, "getProviderData"), "getCallId");
		call(theCall, "lockCall");
		assertTrue("locked", spinUntil(display, 5000, () -> (Boolean) call(server, "isLocked", serverCallId) && (Boolean) call(theCall, "isLocked")));
		call(ui.loadClass(TelephonyCallHandler.class.getName()), "endCall", call(theCall, "getId"), false);
		assertTrue("ended for all", spinUntil(display, 10000, () -> !(Boolean) call(server, "hasCall", serverCallId) && (Boolean) call(theCall, "isEnded")));
		call(toolbar, "loadCallActions");
	}

	/**
	 * A contact invited into a call to another, as the call window's invite dialog adds them: the
	 * call becomes a conference on the telephony server that the caller moderates, the invited contact
	 * is dialled into it at the directory number and takes part.
	 */
	@Test
	public void invitedContactJoinsTheCallAsAConference() throws Exception {
		signIn();
		final Object theCall = conferenceWithCarol();
		final Class<?> participant = ui.loadClass("com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal");
		final Object joined = call(theCall, "getParticipant", "carol");
		assertEquals("tel:5550177", participant.getMethod("getAddressUri").invoke(joined));
		assertTrue("carol connected", spinUntil(display, 10000, () -> (Boolean) participant.getMethod("isConnected").invoke(joined)));
		final Object me = call(theCall, "getLocalParticipant");
		assertEquals(Boolean.TRUE, participant.getMethod("isModerator").invoke(me));

		// the window's mute button mutes the moderator at the server, and the window shows it; pressed again, unmuted
		final Object window = ((Map<?, ?>) call(ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler"), "getAllOpenCallWindows"))
				.values().iterator().next();
		// the window's refresh job (a UI job, which runs in the workbench that this test does not start) reloads the toolbar
		final Object toolbar = call(window, "getCallActionToolBar");
		final Object item = TypedNumberCallTest.callTyped(toolbar, "getCallActionItem", "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarMute");
		final Object mute = call(item, "getAction");
		call(toolbar, "loadCallActions");
		final Object unmutedTip = call(call(item, "getWidget"), "getToolTipText");
		final Object server = call(sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn"), "getRunning");
		final String serverCallId = (String) call(call(theCall, "getProviderData"), "getCallId");
		final String myId = (String) participant.getMethod("getId").invoke(me);
		for (boolean muted : new boolean[] { true, false }) {
			assertEquals(Boolean.TRUE, call(mute, "isEnabled"));
			call(mute, "run");
			assertTrue("muted " + muted, spinUntil(display, 5000, () -> call(server, "isMuted", serverCallId, myId).equals(muted)
					&& call(mute, "isMuted").equals(muted) && participant.getMethod("isAudioMuted").invoke(me).equals(muted)));
			call(toolbar, "loadCallActions");
			assertEquals(!muted, unmutedTip.equals(call(call(item, "getWidget"), "getToolTipText")));
		}
		call(ui.loadClass(TelephonyCallHandler.class.getName()), "endCall", call(theCall, "getId"), false);
		assertTrue("ended", spinUntil(display, 10000, () -> (Boolean) call(theCall, "isEnded")));
	}

	/**
	 * The call window's invite dialog conferences a contact found by name and a typed number
	 * into the call to bob, each dialled at its number; invited again into the conference, an emergency
	 * number is warned of (the warning stays once the dialog has closed) and joins.
	 */
	@Test
	public void inviteDialogAddsAContactAndATypedNumber() throws Exception {
		signIn();
		callFromNameMenu(person("bob"));
		final Object theCall = connectedCall("bob", "tel:5550199");
		Class<?> dialogType = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.dialogs.TelephonyInviteDialog");
		Object shell = ui.loadClass("org.eclipse.swt.widgets.Shell").getConstructor(ui.loadClass("org.eclipse.swt.widgets.Display")).newInstance(display);
		Object dialog = dialogType.getConstructor(shell.getClass(), int.class, String.class).newInstance(shell, 0, call(theCall, "getId"));
		call(dialog, "setBlockOnOpen", false);
		call(dialog, "open");
		java.lang.reflect.Field tableField = dialogType.getSuperclass().getDeclaredField("_participantsTable");
		tableField.setAccessible(true);
		Object table = tableField.get(dialog);
		// a contact found by name, and a number typed as the dialog's Add button adds it
		callTypedAdd(table, person("carol"));
		call(dialog, "setNewPerson", "", "", "5550123");
		java.lang.reflect.Field newPerson = dialogType.getDeclaredField("newPerson");
		newPerson.setAccessible(true);
		callTypedAdd(table, call(dialog, "createIPerson", newPerson.get(dialog)));
		spinUntil(display, 2000, () -> false); // the numbers column is filled
		call(dialog, "handleOkSelected");
		final Class<?> participant = ui.loadClass("com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal");
		assertTrue("conference; closed " + closed, spinUntil(display, 10000, () -> (Boolean) call(theCall, "isConferenceCall") && ((List<?>) call(theCall, "getParticipants")).size() == 4));
		List<Object> numbers = new ArrayList<Object>();
		for (Object p : (List<?>) call(theCall, "getParticipants")) {
			numbers.add(participant.getMethod("getAddressUri").invoke(p));
		}
		assertTrue(numbers.toString(), numbers.contains("tel:5550177") && numbers.contains("tel:5550123"));
		Object again = dialogType.getConstructor(shell.getClass(), int.class, String.class).newInstance(shell, 0, call(theCall, "getId"));
		call(again, "setBlockOnOpen", false);
		call(again, "open");
		call(again, "setNewPerson", "", "", "911");
		callTypedAdd(tableField.get(again), call(again, "createIPerson", newPerson.get(again)));
		spinUntil(display, 2000, () -> false);
		java.lang.reflect.Method ok = dialogType.getDeclaredMethod("okPressed");
		ok.setAccessible(true);
		ok.invoke(again);
		final Object warning = ui.loadClass("com.ibm.collaboration.realtime.telephony.core.strings.Messages").getField("emergency_phone_number_warning_title").get(null);
		assertTrue("emergency warning", spinUntil(display, 5000, () -> {
			for (Shell s : ((Display) display).getShells()) {
				if (s.isVisible() && warning.equals(s.getText())) {
					return true;
				}
			}
			return false;
		}));
		assertTrue("911 joined", spinUntil(display, 10000, () -> {
			for (Object p : (List<?>) call(theCall, "getParticipants")) {
				if ("tel:911".equals(participant.getMethod("getAddressUri").invoke(p)) && (Boolean) participant.getMethod("isConnected").invoke(p)) {
					return true;
				}
			}
			return false;
		}));
		// "More actions", a drop-down button of the window, lists the actions of its menu
		final Object window = ((Map<?, ?>) call(ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler"), "getAllOpenCallWindows"))
				.values().iterator().next();
		final Object toolbar = call(window, "getCallActionToolBar");
		call(toolbar, "loadCallActions");
		Object more = call(TypedNumberCallTest.callTyped(toolbar, "getCallActionItem", "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarMore"), "getAction");
		assertTrue("more actions", (Integer) call(TypedNumberCallTest.callTyped(more, "getMenu", shell), "getItemCount") > 0);
		call(ui.loadClass(TelephonyCallHandler.class.getName()), "endCall", call(theCall, "getId"), false);
	}

	/** A number searched in the quick find lists the phone book's contact of that name, one of whose numbers has no digits. */
	@Test
	public void quickFindListsAContactWithANumberWithoutDigits() throws Exception {
		signIn();
		Object person = ui.loadClass("com.ibm.collaboration.realtime.people.internal.PersonImpl").getConstructor(String.class, String.class)
				.newInstance("5550123", call(community, "getId"));
		call(person, "setDisplayName", "5550123");
		Object storage = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.contacts.ContactStorage").getConstructor().newInstance();
		java.lang.reflect.Constructor<?> phone = ui.loadClass("com.ibm.collaboration.realtime.contacts.storage.PhoneNumber").getConstructor(String.class, String.class);
		call(storage, "addPhoneNumber", person, phone.newInstance("Office", "5550123"));
		call(storage, "addPhoneNumber", person, phone.newInstance("Other", "none"));
		// the quick find offers calls once the service's arrival has reached the community adapter
		final Class<?> adapter = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter");
		assertTrue("telephony allowed", spinUntil(display, 10000, () -> (Boolean) call(adapter, "isAllowTelephony")));
		List<Object> numbers = new ArrayList<Object>();
		for (Object found : (Object[]) call(ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.quickfind.NumbersQuickFind").getConstructor().newInstance(), "search", "5550123")) {
			String[] lines = (String[]) call(found, "getResults");
			numbers.add(lines.length > 2 ? lines[2] : null);
		}
		assertTrue(numbers.toString(), numbers.contains("none"));
	}

	/**
	 * Two calls merged (the tool bar's Merge, of the active call with the held one): the call to bob,
	 * held, becomes a conference at the server that the caller of the other call (a number with no name),
	 * answered where it rings, is connected in, and the other call ends.
	 */
	@Test
	public void twoCallsAreMergedIntoAConference() throws Exception {
		signIn();
		callFromNameMenu(person("bob"));
		final Object first = connectedCall("bob", "tel:5550199");
		call(first, "pauseCall");
		final Object server = call(sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn"), "getRunning");
		final String active = (String) call(server, "offerCall", "alice", "tel:5550133", "5550133"); // a number with no name
		final Class<?> windows = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler");
		final Object[] second = new Object[] { IncomingCallTest.incomingWindow(display, windows) };
		Object bar = call(second[0], "getCallActionBar");
		call(call(bar, "getPhoneButton") != null ? call(bar, "getPhoneButton") : call(bar, "getComputerButton"), "performKeyboardAction", 13);
		assertTrue("answered", spinUntil(display, 10000, () -> (Boolean) call(second[0], "isConnected")));
		second[0] = call(second[0], "getCall");
		final String held = (String) call(call(first, "getProviderData"), "getCallId");
		TypedNumberCallTest.callTyped(second[0], "mergeCalls", first);
		final Class<?> participant = ui.loadClass("com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal");
		assertTrue("merged", spinUntil(display, 10000, () -> {
			boolean erin = false;
			for (Object p : (List<?>) call(first, "getParticipants")) {
				erin |= "tel:5550133".equals(participant.getMethod("getId").invoke(p)) && (Boolean) participant.getMethod("isConnected").invoke(p);
			}
			return erin && (Boolean) call(first, "isConferenceCall") && (Boolean) call(second[0], "isEnded");
		}));
		assertTrue("one call at the server", (Boolean) call(server, "hasCall", held) && !(Boolean) call(server, "hasCall", active));
		call(ui.loadClass(TelephonyCallHandler.class.getName()), "endCall", call(first, "getId"), false);
		assertTrue("ended", spinUntil(display, 10000, () -> !(Boolean) call(server, "hasCall", held)));
	}

	private void callTypedAdd(Object table, Object person) throws Exception {
		table.getClass().getMethod("addPerson", ui.loadClass("com.ibm.collaboration.realtime.people.Person"), boolean.class).invoke(table, person, false);
	}
}
