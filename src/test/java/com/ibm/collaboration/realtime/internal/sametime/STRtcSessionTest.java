/*
 * Signs two users into an in-process community server through the client's session factory, then
 * checks presence, a refused password, chat in a meeting, notifications, server attributes and
 * custom location entries. session() builds a session, starts sign-in and reports sign-in and
 * sign-out events to a queue. signedIn() waits for the first event and asserts that the session is
 * signed in. await() polls a condition for about 5 s. Tests that sign users in sign them out again
 * in finally, so the next test can sign in the same users.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.meeting.InvitationHandler;
import com.ibm.collaboration.realtime.meeting.InviteResponseEvent;
import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.meeting.ParticipantsEvent;
import com.ibm.collaboration.realtime.meeting.ParticipantsListener;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolFactory;
import com.ibm.collaboration.realtime.notification.NotificationEvent;
import com.ibm.collaboration.realtime.notification.NotificationListener;
import com.ibm.collaboration.realtime.notification.Notification;
import com.ibm.collaboration.realtime.presence.person.Person;
import com.ibm.collaboration.realtime.tools.chat.ChatEvent;
import com.ibm.collaboration.realtime.tools.chat.ChatMessageListener;
import com.ibm.collaboration.realtime.tools.chat.ChatTool;
import com.lotus.sametime.awareness.STWatchedUser;
import com.lotus.sametime.core.comparch.StandInServer;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STLoginId;
import com.lotus.sametime.core.types.STUserStatus;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sessions of the in-process community, signed in through the client's own session code: sign-in,
 * presence, instant messages and announcements between two users.
 */
public class STRtcSessionTest {

	private static final String HOST = "community.test";

	@BeforeClass
	public static void users() throws Exception {
		// Each line of the users file is name=password,display name; its path is passed through a
		// system property before any session is made.
		File users = File.createTempFile("users", ".properties");
		users.deleteOnExit();
		try (FileWriter w = new FileWriter(users)) {
			w.write("alice=secret1,Alice Able\nbob=secret2,Bob Baker\n");
		}
		System.setProperty(StandInServer.USERS_PROPERTY, users.getPath());
	}

	/** a session signing in as the user; the queue gets the sign-in events */
	private static RtcSession session(String user, String password, final BlockingQueue<SigninEvent> events) {
		STRtcSessionFactory factory = new STRtcSessionFactory();
		STSigninInfo info = (STSigninInfo) factory.getSigninInfo();
		// Every session signs in to this host name.
		info.setHostName(HOST);
		info.setSigninName(user);
		info.setPassword(password.toCharArray());
		RtcSession s = factory.createRtcSession(info);
		s.addSigninListener(new SigninListener() {
			public void signedIn(SigninEvent event) {
				events.add(event);
			}

			public void signedOut(SigninEvent event) {
				events.add(event);
			}
		});
		// signIn returns before sign-in completes; the outcome arrives on the listener, which is
		// why events are queued.
		s.signIn();
		return s;
	}

	private static RtcSession signedIn(String user, String password) throws InterruptedException {
		// Only the first event is taken; if none arrives within 5 s, the isSignedIn assertion
		// reports the user.
		BlockingQueue<SigninEvent> events = new ArrayBlockingQueue<SigninEvent>(10);
		RtcSession s = session(user, password, events);
		events.poll(5, TimeUnit.SECONDS);
		assertTrue(user, s.isSignedIn());
		return s;
	}

	/**
	 * Up to 100 checks 50 ms apart, about 5 s, then a final assertion, so a success on the last
	 * check still passes.
	 */
	private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Sessions that are already signed out, such as one a test signed out itself, are skipped.
	 */
	private static void signOut(RtcSession... sessions) {
		for (RtcSession s : sessions) {
			if (s.isSignedIn()) {
				s.signOut();
			}
		}
	}

	@Test
	public void signedInUsersSeeEachOthersStatus() throws Exception {
		RtcSession alice = signedIn("alice", "secret1");
		RtcSession bob = signedIn("bob", "secret2");
		try {
			// This Person for the key bob, created on the first session, follows that user's
			// presence as seen through it.
			final Person bobSeenByAlice = new Person(new PresentityKey("bob"), alice);
			await(() -> "active".equals(bobSeenByAlice.getStatus()));
			assertEquals("Bob Baker", bobSeenByAlice.getDisplayName());

			// Both the status and its description must reach the watcher.
			bob.getSelf().changeStatus("away", "at lunch");
			await(() -> "away".equals(bobSeenByAlice.getStatus()));
			assertEquals("at lunch", bobSeenByAlice.getStatusDescription());
			// The changing session's own view must update as well.
			await(() -> "away".equals(bob.getSelf().getStatus()));

			bob.signOut();
			// Signing out shows up to the watcher as offline.
			await(() -> "offline".equals(bobSeenByAlice.getStatus()));
		} finally {
			signOut(alice, bob);
		}
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		BlockingQueue<SigninEvent> events = new ArrayBlockingQueue<SigninEvent>(10);
		RtcSession s = session("alice", "wrong", events);
		// A refused sign-in is reported to the listener too, with the failure as its reason.
		SigninEvent event = events.poll(5, TimeUnit.SECONDS);
		assertEquals(STError.ST_AUTH_FAILED, event.getReason());
		assertFalse(s.isSignedIn());
	}

	@Test
	public void instantMessageReachesThePartner() throws Exception {
		RtcSession alice = signedIn("alice", "secret1");
		RtcSession bob = signedIn("bob", "secret2");
		try {
			final BlockingQueue<String> received = new ArrayBlockingQueue<String>(10);
			((MeetingService) bob.getMeetingService()).registerInvitationHandler(new InvitationHandler() {
				public void invitationReceived(Meeting meeting, MeetingParticipant inviter, String message,
						int numberOfInvitees, boolean oneToOne) {
					// The invitee joins the meeting, then listens on its Chat tool and records
					// each message as sender id, a colon and the text.
					meeting.join();
					((ChatTool) meeting.getTool("Chat")).addChatMessageListener(new ChatMessageListener() {
						public void messageReceived(ChatEvent event) {
							received.add(event.getParticipant().getKey().getId() + ": " + event.getText());
						}

						public void messageSendFailed(ChatEvent event) {
						}
					});
				}
			});
			final Meeting meeting = ((MeetingService) alice.getMeetingService()).createMeeting("chat");
			final BlockingQueue<String> joined = new ArrayBlockingQueue<String>(10);
			meeting.addParticipantsListener(new ParticipantsListener() {
				public void participantsJoined(ParticipantsEvent event) {
					joined.add(event.getParticipants()[0].getKey().getId());
				}

				public void participantsLeft(ParticipantsEvent event) {
				}

				public void invitationAccepted(InviteResponseEvent event) {
				}

				public void invitationDeclined(InviteResponseEvent event) {
				}

				public void invitationFailed(InviteResponseEvent event) {
				}
			});
			// The inviter joins and adds a Chat tool before inviting.
			meeting.join();
			meeting.addTools(new Tool[] { ToolFactory.createTool(new MediaInfo("Chat"), meeting, "Sametime") });
			meeting.inviteParticipants(new MeetingParticipant[] { new MeetingParticipant(new PresentityKey("bob"), null, "Bob") }, "");
			// Waiting for the invitee's join means its chat listener is in place before the
			// message is sent.
			assertEquals("bob", joined.poll(5, TimeUnit.SECONDS));
			((ChatTool) meeting.getTool("Chat")).sendMessage("hello Bob");
			assertEquals("alice: hello Bob", received.poll(5, TimeUnit.SECONDS));
		} finally {
			signOut(alice, bob);
		}
	}

	@Test
	public void announcementReachesTheUser() throws Exception {
		RtcSession alice = signedIn("alice", "secret1");
		RtcSession bob = signedIn("bob", "secret2");
		try {
			final BlockingQueue<String> received = new ArrayBlockingQueue<String>(10);
			((STNotificationService) bob.getNotificationService()).addNotificationListener(new NotificationListener() {
				public void notificationReceived(NotificationEvent event) {
					// Each notification is recorded as sender id, a colon and the message.
					received.add(event.getSender().getKey().getId() + ": " + event.getNotification().getMessage());
				}
			});
			((STNotificationService) alice.getNotificationService()).sendNotification(
					new PresentityKey[] { new PresentityKey("bob") }, new Notification("server restarts at noon"), false);
			assertEquals("alice: server restarts at noon", received.poll(5, TimeUnit.SECONDS));
		} finally {
			signOut(alice, bob);
		}
	}

	@Test
	public void serverAttributesReachTheMeetingService() throws Exception {
		// The attributes are comma-separated id=value pairs; the meeting service exposes them by
		// name, as the asserts below show.
		System.setProperty(StandInServer.ATTRIBUTES_PROPERTY, "9010=8443,9028=https://meetings.test/stmeetings/,9019=true");
		RtcSession alice = signedIn("alice", "secret1");
		try {
			final MeetingService meetings = (MeetingService) alice.getMeetingService();
			// Attributes arrive after sign-in completes, so the test waits until two of them are
			// present.
			await(() -> meetings.getServerAttribute("sslPort") != null && meetings.getServerAttribute("meetingUrl") != null);
			assertEquals("8443", meetings.getServerAttribute("sslPort").getValue());
			assertEquals("https://meetings.test/stmeetings/", meetings.getServerAttribute("meetingUrl").getValue());
			assertEquals("true", meetings.getServerAttribute("urlPushEnabled").getValue());
		} finally {
			// Cleared so that later sign-ins in this JVM get no attributes.
			System.clearProperty(StandInServer.ATTRIBUTES_PROPERTY);
			signOut(alice);
		}
	}

	@Test
	public void customLocationReadsEveryEntryAndClearsOnAnEmptyTable() {
		// A person document built straight from a watched user, with no session behind it.
		STPersonDocument doc = new STPersonDocument(new STWatchedUser(new STLoginId("bob", ""), new STId("bob", ""), "Bob", null, null,
				new STUserStatus(32, 0, ""), null), new PresentityKey("group"), null);
		doc.locationChanged(new com.lotus.sametime.location.Location(false, "Rome", "Italy", "", "", "Office", "", "", ""));
		java.util.Hashtable<String, String> table = new java.util.Hashtable<String, String>();
		// Each table value holds one key=value pair; the entries under every key are merged into
		// the default contact's custom attributes.
		table.put("bob/desk", "floor=3");
		table.put("bob/phone", "room=12");
		doc.contactsCapabilityChanged("CustomLocation", table, doc.getKey(), null);
		java.util.HashMap<?, ?> attributes = doc.getContact(STPersonDocument.DEFAULT_CONTACT).getLocation().getCustomAttributes();
		assertEquals("3", attributes.get("floor"));
		assertEquals("12", attributes.get("room"));
		// An empty table must clear the attributes that the earlier table left behind.
		table.clear();
		doc.contactsCapabilityChanged("CustomLocation", table, doc.getKey(), null);
		assertTrue(doc.getContact(STPersonDocument.DEFAULT_CONTACT).getLocation().getCustomAttributes().isEmpty());
	}
}
