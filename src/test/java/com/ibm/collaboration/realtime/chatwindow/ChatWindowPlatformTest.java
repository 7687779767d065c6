/*
 * Checks chat windows end to end in a running platform. TypedNumberCallTest.signIn starts it
 * signed in, and further sessions of the same community are built from the realtime bundle's
 * classes and driven only by reflection through call. Tests create meetings with meeting() or let
 * a session accept invitations through joinsInvitations(), send through chat tools, and use
 * spinUntil to pump the display until some shell shows the expected text, found by walking widget
 * trees with shows and find. type() stands in for the user's keyboard, and every session made by
 * session() is recorded so that shutDown signs it out before the platform stops.
 */
package com.ibm.collaboration.realtime.chatwindow;

import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.call;
import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.spinUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.application.PlatformStartTest;
import com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * In the packed platform: alice signed in from the log-in settings, bob
 * and carol as other clients of the community (sessions of the client's toolkit). Bob's message opens
 * alice's chat window, which has the spelling and call actions; her reply, n-way chats, a file and an
 * announcement reach their people.
 */
public class ChatWindowPlatformTest {

	/**
	 * Filled by signIn. Entry 0 is a bundle whose context lists the platform's bundles, entry 1 is
	 * the display, and entry 2 answers getId (used as the community id) and getRtcSession.
	 */
	private final Object[] started = new Object[5];
	private final List<Object> sessions = new ArrayList<Object>();
	/**
	 * Classes are loaded through this bundle so that the sessions and proxies use the platform's
	 * own types; if no bundle has that name, it stays null and session() fails.
	 */
	private Bundle rt;
	private Display display;

	@Before
	public void signIn() throws Exception {
		// unified telephony on, as the diagnostics action sets it (the call actions of chat windows need it here)
		TypedNumberCallTest.signIn("chatwindow", started);
		display = (Display) started[1];
		for (Bundle b : ((Bundle) started[0]).getBundleContext().getBundles()) {
			if ("com.ibm.collaboration.realtime".equals(b.getSymbolicName())) {
				rt = b;
			}
		}
	}

	@After
	public void shutDown() throws Exception {
		// A test that signs a session out itself removes it from the list first, so each session
		// is signed out here at most once.
		for (Object s : sessions) {
			call(s, "signOut");
		}
		TypedNumberCallTest.shutdown(display);
	}

	/** Another client of the community, signed in as that user. */
	private Object session(String user) throws Exception {
		Object factory = rt.loadClass("com.ibm.collaboration.realtime.internal.sametime.STRtcSessionFactory").getConstructor().newInstance();
		Object info = call(factory, "getSigninInfo");
		call(info, "setHostName", "localhost");
		call(info, "setSigninName", user);
		call(info, "setPassword", (Object) (user + "1").toCharArray());
		final Object s = call(factory, "createRtcSession", info);
		call(s, "signIn");
		// The session is recorded before the wait, so one that never signs in is still signed out
		// by shutDown.
		sessions.add(s);
		assertTrue(user, spinUntil(display, 5000, () -> (Boolean) call(s, "isSignedIn")));
		return s;
	}

	private Object proxy(String type, java.lang.reflect.InvocationHandler handler) throws Exception {
		Class<?> c = rt.loadClass(type);
		// Answers equals, hashCode and toString by identity and the type name so that listener
		// registries can store and compare the proxies; every other call goes to the handler,
		// which returns null for callbacks it ignores.
		return Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, (p, m, a) -> m.getName().equals("equals") ? p == a[0]
				: m.getName().equals("hashCode") ? System.identityHashCode(p) : m.getName().equals("toString") ? type : handler.invoke(p, m, a));
	}

	/** The session joins the meetings it is invited to; the texts of their chats go to the queue as "sender: text". */
	private void joinsInvitations(Object session, final BlockingQueue<String> texts, final List<Object> meetings) throws Exception {
		// One listener serves every meeting this session joins, so all its chats land in the same
		// queue, for example as alice: hello both.
		final Object listener = proxy("com.ibm.collaboration.realtime.tools.chat.ChatMessageListener", (p, m, a) -> {
			if (m.getName().equals("messageReceived")) {
				texts.add(call(call(call(a[0], "getParticipant"), "getKey"), "getId") + ": " + call(a[0], "getText"));
			}
			return null;
		});
		call(call(session, "getMeetingService"), "registerInvitationHandler",
				proxy("com.ibm.collaboration.realtime.meeting.InvitationHandler", (p, m, a) -> {
					if (m.getName().equals("invitationReceived")) {
						// The listener is attached before joining, so a message sent as soon as
						// the session is in the chat still reaches the queue.
						call(call(a[0], "getTool", "Chat"), "addChatMessageListener", listener);
						call(a[0], "join");
						// Kept so that a test can later send from the joined meeting, as the
						// three-way chat test does.
						meetings.add(a[0]);
					}
					return null;
				}));
	}

	/** A meeting of the session with the tool of that medium, the users invited. */
	private Object meeting(Object session, String medium, String... users) throws Exception {
		Object meeting = call(call(session, "getMeetingService"), "createMeeting", "chat");
		call(meeting, "join");
		// addTools takes an array of the platform's Tool type, so a one-element array of that
		// class is built reflectively.
		Object tools = java.lang.reflect.Array.newInstance(rt.loadClass("com.ibm.collaboration.realtime.meeting.Tool"), 1);
		// The medium string names the tool, such as Chat or File Transfer, and tests fetch the
		// tool back with getTool under the same name.
		java.lang.reflect.Array.set(tools, 0, call(rt.loadClass("com.ibm.collaboration.realtime.meeting.ToolFactory"), "createTool",
				rt.loadClass("com.ibm.collaboration.realtime.meeting.MediaInfo").getConstructor(String.class).newInstance(medium), meeting, "Sametime"));
		call(meeting, "addTools", tools);
		// a meeting nobody listens to closes its IM
		call(meeting, "addParticipantsListener", proxy("com.ibm.collaboration.realtime.meeting.ParticipantsListener", (p, m, a) -> null));
		Class<?> participant = rt.loadClass("com.ibm.collaboration.realtime.meeting.MeetingParticipant");
		Object invitees = java.lang.reflect.Array.newInstance(participant, users.length);
		for (int i = 0; i < users.length; i++) {
			Object key = rt.loadClass("com.ibm.collaboration.realtime.PresentityKey").getConstructor(String.class).newInstance(users[i]);
			// Each invitee is made with the first public constructor of MeetingParticipant, given
			// the key and then the user id twice.
			java.lang.reflect.Array.set(invitees, i, participant.getConstructors()[0].newInstance(key, users[i], users[i]));
		}
		call(meeting, "inviteParticipants", invitees, "");
		return meeting;
	}

	/** The open shell that has a text or a list item containing that text, or null. */
	private Shell shellShowing(String text) {
		for (Shell s : display.getShells()) {
			if (!s.isDisposed() && s.isVisible() && shows(s, text)) {
				return s;
			}
		}
		return null;
	}

	private static boolean shows(Control c, String text) {
		// A StyledText matches on any substring but a List only on a whole item: Bob Baker: hello
		// Alice is found inside a transcript, while Bob Baker in a participant list must be the
		// full entry.
		if (c instanceof StyledText && ((StyledText) c).getText().contains(text)
				|| c instanceof org.eclipse.swt.widgets.List && Arrays.asList(((org.eclipse.swt.widgets.List) c).getItems()).contains(text)) {
			return true;
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				if (shows(child, text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Visits a control before its children, depth first, so the result is in tree order; type()
	 * relies on the send area being the second StyledText in that order.
	 */
	private static <T extends Control> List<T> find(Control c, Class<T> type, List<T> found) {
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				find(child, type, found);
			}
		}
		return found;
	}

	@Test
	public void bobsMessageOpensAChatWindowWhoseEnterSendsTheReply() throws Exception {
		Object bob = session("bob");
		BlockingQueue<String> bobReceived = new ArrayBlockingQueue<String>(10);
		Object meeting = meeting(bob, "Chat", "alice");
		Object chat = call(meeting, "getTool", "Chat");
		call(chat, "addChatMessageListener", proxy("com.ibm.collaboration.realtime.tools.chat.ChatMessageListener", (p, m, a) -> {
			if (m.getName().equals("messageReceived")) {
				bobReceived.add(call(call(call(a[0], "getParticipant"), "getKey"), "getId") + ": " + call(a[0], "getText"));
			}
			return null;
		}));
		// Sending waits until the meeting lists a participant, which the assertion message treats
		// as bob's IM being open.
		assertTrue("bob's IM opened", spinUntil(display, 5000, () -> ((Object[]) call(meeting, "getParticipants")).length > 0));
		call(chat, "sendMessage", "hello Alice");
		assertTrue("chat window", spinUntil(display, 10000, () -> shellShowing("Bob Baker: hello Alice") != null));
		Shell window = shellShowing("Bob Baker: hello Alice");

		List<String> actions = new ArrayList<String>();
		for (ToolBar bar : find(window, ToolBar.class, new ArrayList<ToolBar>())) {
			for (ToolItem item : bar.getItems()) {
				// Each tool item's data answers getId, so the collected ids show which actions
				// were contributed to the window.
				actions.add((String) call(item.getData(), "getId"));
			}
		}
		assertTrue(actions.toString(), actions.contains("com.ibm.collaboration.realtime.spellchecker.SpellCheckAction"));
		assertTrue(actions.toString(), actions.contains("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyChatWindowAction"));

		type(window, "hi Bob");
		// The reply reaches bob's listener under alice's id, while alice's own window shows it
		// under her display name.
		assertEquals("alice: hi Bob", bobReceived.poll(5, TimeUnit.SECONDS));
		assertTrue(spinUntil(display, 2000, () -> shows(window, "Alice Able: hi Bob")));
	}

	@Test
	public void aChatAliceAsksForOpensOnceAndReachesBob() throws Exception {
		BlockingQueue<String> bobReceived = new ArrayBlockingQueue<String>(10);
		joinsInvitations(session("bob"), bobReceived, new ArrayList<Object>());
		// as a double-click on bob in the contact list asks for it, twice
		Class<?> people = rt.loadClass("com.ibm.collaboration.realtime.people.PeopleUtil");
		Object bob = call(people, "getPerson", "bob", call(started[2], "getId"));
		call(call(people, "getPeopleService"), "createConversation", bob);
		call(call(people, "getPeopleService"), "createConversation", bob);
		assertTrue("chat window", spinUntil(display, 10000, () -> shellShowing("Bob Baker") != null));
		// The condition is never true, so this only pumps events for a second, giving a window
		// from the repeated request time to appear before the shells are counted.
		spinUntil(display, 1000, () -> false);
		assertEquals(1, Arrays.stream(display.getShells()).filter(s -> s.isVisible() && shows(s, "Bob Baker")).count());
		type(shellShowing("Bob Baker"), "are you there?");
		assertEquals("alice: are you there?", bobReceived.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void aChatAPageAsksForNamesThePartnerWhoCannotBeReached() throws Exception {
		// bob, whom alice saw signed in, signs out; then a web page asks for a chat with him (the page bridge), and alice writes
		Object bob = call(rt.loadClass("com.ibm.collaboration.realtime.people.PeopleUtil"), "getPerson", "bob", call(started[2], "getId"));
		Object session = session("bob");
		// Waiting for the display name first means the platform knows Bob Baker by name when he
		// later cannot be reached.
		assertTrue("bob's name", spinUntil(display, 5000, () -> "Bob Baker".equals(call(bob, "getDisplayName"))));
		call(session, "signOut");
		sessions.remove(session);
		// Status 0 is the value the assertion message ties to bob being signed out.
		assertTrue("bob signed out", spinUntil(display, 5000, () -> Integer.valueOf(0).equals(call(bob, "getStatus"))));
		pageStartsChat("bob");
		assertTrue("chat window", spinUntil(display, 10000, () -> shellShowing("Alice Able") != null));
		Shell window = shellShowing("Alice Able");
		type(window, "are you there?");
		assertTrue(spinUntil(display, 5000, () -> shows(window, "Bob Baker could not be reached.")));
	}

	/** A web page asks for a chat with the user (the page bridge). */
	private void pageStartsChat(String user) throws Exception {
		// The page bridge lives in the com.ibm.rtc.web.core bundle; if that bundle is absent,
		// nothing is started and the wait for the window times out.
		for (Bundle b : rt.getBundleContext().getBundles()) {
			if ("com.ibm.rtc.web.core".equals(b.getSymbolicName())) {
				call(b.loadClass("com.ibm.rtc.web.utils.JSServiceBridge"), "startChat", user);
			}
		}
	}

	@Test
	public void aChatAPageAsksForIsNamedByTheDirectory() throws Exception {
		// carol known by her id alone (her presence, offline, told no name before she was watched)
		Object carol = call(rt.loadClass("com.ibm.collaboration.realtime.people.PeopleUtil"), "getPerson", "carol", call(started[2], "getId"));
		spinUntil(display, 1000, () -> false);
		// With the display name cleared, the window can only be titled Carol Cole by looking her
		// up.
		call(carol, "setDisplayName", (Object) null);
		pageStartsChat("carol");
		assertTrue("Carol Cole", spinUntil(display, 10000, () -> Arrays.stream(display.getShells()).anyMatch(s -> s.getText().equals("Carol Cole"))));
	}

	@Test
	public void bobsLastMessageShowsHisSignOutLeavesTheChatAndHisNextChatComesToIt() throws Exception {
		Object meeting = meeting(session("bob"), "Chat", "alice");
		assertTrue("bob's IM opened", spinUntil(display, 5000, () -> ((Object[]) call(meeting, "getParticipants")).length > 0));
		// bob says bye and signs out before alice's session takes the message (in its event thread's turn)
		Object bob = sessions.remove(0);
		call(call(call(started[2], "getRtcSession"), "getProtocolSession"), "dispatch", (Runnable) () -> {
			try {
				call(call(meeting, "getTool", "Chat"), "sendMessage", "bye");
				call(bob, "signOut");
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so reflection failures are rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
		});
		assertTrue("message", spinUntil(display, 10000, () -> shellShowing("Bob Baker: bye") != null));
		Shell window = shellShowing("Bob Baker: bye");
		// The first List in the window is taken as its participant list, which is watched for bob
		// leaving and coming back.
		org.eclipse.swt.widgets.List people = find(window, org.eclipse.swt.widgets.List.class, new ArrayList<org.eclipse.swt.widgets.List>()).get(0);
		assertTrue("bob left", spinUntil(display, 5000, () -> !Arrays.asList(people.getItems()).contains("Bob Baker")));
		type(window, "still there?");
		assertTrue("not delivered", spinUntil(display, 5000, () -> shows(window, "Not sent: still there?")));
		// A new bob session, recorded for shutDown like the first; its chat must arrive in the
		// same window object, with bob back in that list.
		Object back = meeting(session("bob"), "Chat", "alice");
		assertTrue("bob's IM opened", spinUntil(display, 5000, () -> ((Object[]) call(back, "getParticipants")).length > 0));
		call(call(back, "getTool", "Chat"), "sendMessage", "back again");
		assertTrue("the same window", spinUntil(display, 10000, () -> shows(window, "Bob Baker: back again") && Arrays.asList(people.getItems()).contains("Bob Baker")) || fail(shown()));
	}

	/** Types the text into the send area of the window and presses Enter. */
	private static void type(Shell window, String text) {
		StyledText sendArea = find(window, StyledText.class, new ArrayList<StyledText>()).get(1);
		sendArea.setText(text);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		enter.character = '\r';
		// The KeyDown event goes straight to the widget's listeners, so no native focus or
		// keyboard is needed; keyCode and character both carry Enter for listeners that check
		// either.
		sendArea.notifyListeners(SWT.KeyDown, enter);
	}

	@Test
	public void aliceInvitesBobAndCarolToAChatOfTheThree() throws Exception {
		BlockingQueue<String> bobReceived = new ArrayBlockingQueue<String>(10);
		BlockingQueue<String> carolReceived = new ArrayBlockingQueue<String>(10);
		List<Object> bobMeetings = new ArrayList<Object>();
		joinsInvitations(session("bob"), bobReceived, bobMeetings);
		joinsInvitations(session("carol"), carolReceived, new ArrayList<Object>());
		// The chat button of the window of a call of the three asks for one chat with the call's people
		Bundle ui = (Bundle) started[0];
		Class<?> people = ui.loadClass("com.ibm.collaboration.realtime.people.PeopleUtil");
		Object persons = java.lang.reflect.Array.newInstance(ui.loadClass("com.ibm.collaboration.realtime.people.Person"), 2);
		String community = (String) call(started[2], "getId");
		for (String id : new String[] { "bob", "carol" }) { // with their directory entries (numbers), as the contact list loads them
			Object person = call(people, "getPerson", id, community, false, true);
			java.lang.reflect.Array.set(persons, id.equals("bob") ? 0 : 1, person);
			assertTrue(id, spinUntil(display, 5000, () -> call(person, "getDirectoryInfo") != null));
		}
		TypedNumberCallTest.addDeskPhone(ui);
		TypedNumberCallTest.callTyped(ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil"), "startAudioCall", persons);
		Class<?> windows = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler");
		// Call windows are kept in a map, and the first window once one appears is the call of the
		// three.
		assertTrue("call", spinUntil(display, 15000, () -> !((java.util.Map<?, ?>) call(windows, "getAllOpenCallWindows")).isEmpty()));
		Object callWindow = ((java.util.Map<?, ?>) call(windows, "getAllOpenCallWindows")).values().iterator().next();
		assertTrue("connected", spinUntil(display, 15000, () -> (Boolean) call(callWindow, "isConnected")));
		// Runs the action behind the call toolbar's chat item, as pressing that button would.
		call(call(TypedNumberCallTest.callTyped(call(callWindow, "getCallActionToolBar"), "getCallActionItem",
				"com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarChat"), "getAction"), "run");
		// The window is found by Carol Cole and must also show the other two. fail(shown()) runs
		// only when the wait times out, putting every shell's list items into the failure message.
		assertTrue("all three", spinUntil(display, 10000, () -> {
			Shell s = shellShowing("Carol Cole");
			return s != null && shows(s, "Bob Baker") && shows(s, "Alice Able");
		}) || fail(shown()));
		Shell window = shellShowing("Carol Cole");
		type(window, "hello both");
		assertEquals("alice: hello both", bobReceived.poll(5, TimeUnit.SECONDS));
		assertEquals("alice: hello both", carolReceived.poll(5, TimeUnit.SECONDS));
		// Bob sends from the meeting his session joined on invitation; carol receives it through
		// her own listener, and alice's window must show it too.
		call(call(bobMeetings.get(0), "getTool", "Chat"), "sendMessage", "hello you two");
		assertEquals("bob: hello you two", carolReceived.poll(5, TimeUnit.SECONDS));
		assertTrue(spinUntil(display, 5000, () -> shows(window, "Bob Baker: hello you two")));
	}

	@Test
	public void bobsInvitationAcceptedOpensTheChatOfTheMeeting() throws Exception {
		Object bob = session("bob");
		joinsInvitations(session("carol"), new ArrayBlockingQueue<String>(10), new ArrayList<Object>());
		// the question waits in its own event loop: its Yes is pressed from there once it shows
		display.timerExec(200, new Runnable() {
			public void run() {
				Button yes = invitation();
				if (yes == null) {
					// Reschedules itself every 200 ms until the Invitation shell with a Yes button
					// exists, then presses that button once.
					display.timerExec(200, this);
				} else {
					yes.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		// Inviting alice and carol together makes a chat of three, and carol's session joins by
		// itself through joinsInvitations.
		meeting(bob, "Chat", "alice", "carol");
		assertTrue("the chat of the three", spinUntil(display, 10000, () -> {
			Shell s = shellShowing("Carol Cole");
			return s != null && shows(s, "Bob Baker") && shows(s, "Alice Able");
		}) || fail(shown()));
	}

	/** Fails with the open shells' lists. */
	private boolean fail(String shown) {
		// Assert.fail always throws, so the return is never reached; the boolean type only lets
		// the call sit after || in a condition.
		org.junit.Assert.fail(shown);
		return false;
	}

	/** The open shells' lists. */
	private String shown() {
		StringBuilder b = new StringBuilder();
		for (Shell s : display.getShells()) {
			// Each shell contributes its title followed by the items of each of its lists, ended
			// by a semicolon.
			b.append(s.getText()).append(find(s, org.eclipse.swt.widgets.List.class, new ArrayList<org.eclipse.swt.widgets.List>()).stream()
					.map(l -> Arrays.toString(l.getItems())).collect(java.util.stream.Collectors.toList())).append("; ");
		}
		return b.toString();
	}

	/** The Yes button of the open invitation question, or null. */
	private Button invitation() {
		for (Shell s : display.getShells()) {
			if (!s.isDisposed() && "Invitation".equals(s.getText())) {
				for (Button b : find(s, Button.class, new ArrayList<Button>())) {
					// Ampersands are stripped because they mark mnemonics in button labels, so
					// &Yes also matches.
					if (b.getText().replace("&", "").equals("Yes")) {
						return b;
					}
				}
			}
		}
		return null;
	}

	@Test
	public void bobsFileIsSavedWhereAliceSaysAndHisAnnouncementShows() throws Exception {
		Object bob = session("bob");
		File sent = File.createTempFile("report", ".txt");
		Files.write(sent.toPath(), "figures of the quarter".getBytes("UTF-8"));
		// The target lies in a fresh temporary directory, so the file does not exist until the
		// transfer writes it.
		final File saved = new File(Files.createTempDirectory("received").toFile(), "report.txt");
		// alice answers the save dialog as a user would: the path typed, then Enter; again while the dialog stays open
		Thread user = new Thread(() -> {
			try {
				// With --sync, xdotool blocks until a window whose name contains sends you exists,
				// which is the save dialog of the incoming file.
				new ProcessBuilder("xdotool", "search", "--sync", "--name", "sends you").start().waitFor();
				// Runs up to five rounds and continues only while such a window still exists,
				// since search exits with 0 only when it finds one.
				for (int tries = 0; tries < 5 && new ProcessBuilder("xdotool", "search", "--name", "sends you").start().waitFor() == 0; tries++) {
					// timeout bounds each attempt to ten seconds, and ctrl+a selects the dialog's
					// current name so that the typed path replaces it.
					new ProcessBuilder("timeout", "10", "xdotool", "search", "--onlyvisible", "--name", "sends you", "windowfocus", "--sync", "key",
							"ctrl+a", "type", saved.getPath()).inheritIO().start().waitFor();
					Thread.sleep(1000);
					new ProcessBuilder("xdotool", "key", "Return").inheritIO().start().waitFor();
					Thread.sleep(3000);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// A daemon thread does not keep the JVM alive if the dialog never shows.
		user.setDaemon(true);
		user.start();
		Object meeting = meeting(bob, "File Transfer", "alice");
		call(call(meeting, "getTool", "File Transfer"), "start", sent.getPath(), "the report");
		// Equal lengths are taken as the sign that the transfer finished; the content is compared
		// afterwards.
		assertTrue("file saved", spinUntil(display, 90000, () -> saved.length() == sent.length()));
		assertEquals("figures of the quarter", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

		Object keys = java.lang.reflect.Array.newInstance(rt.loadClass("com.ibm.collaboration.realtime.PresentityKey"), 1);
		java.lang.reflect.Array.set(keys, 0, rt.loadClass("com.ibm.collaboration.realtime.PresentityKey").getConstructor(String.class).newInstance("alice"));
		Class<?> notification = rt.loadClass("com.ibm.collaboration.realtime.notification.Notification");
		Object service = call(bob, "getNotificationService");
		// sendNotification is looked up with the exact array, Notification and boolean parameter
		// types and invoked directly, with false as its last argument.
		service.getClass().getMethod("sendNotification", keys.getClass(), notification, boolean.class).invoke(service, keys,
				notification.getConstructor(String.class).newInstance("server restarts at noon"), false);
		assertTrue("announcement", spinUntil(display, 10000, () -> shellShowing("server restarts at noon") != null));
	}
}
