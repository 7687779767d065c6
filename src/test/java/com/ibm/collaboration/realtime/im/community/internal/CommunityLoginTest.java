/*
 * Drives a community session end to end against a server class that reads its users from a
 * properties file; the community, people, session factory and directory services are registered
 * into the service hub by hand before any test. The first test logs one user in, signs a second
 * user in through a separate session to watch that presence change, sets the global status,
 * searches the directory, feeds a page's awareness callbacks and logs both out. The second test
 * logs in with a bad password and checks the logged-out event can still reach the session. Results
 * are handed over through blocking queues or found by polling.
 */
package com.ibm.collaboration.realtime.im.community.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.ProtocolSessionFactory;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceUtil;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.internal.contacts.search.STDirectoryServiceFactory;
import com.ibm.collaboration.realtime.internal.sametime.STRtcSessionFactory;
import com.ibm.collaboration.realtime.internal.sametime.STSigninInfo;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PeopleServiceImpl;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubTest;
import com.ibm.rtc.web.utils.JSServiceBridge;
import com.ibm.rtc.web.utils.UserNameResolver;
import com.lotus.sametime.core.comparch.StandInServer;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A community of the client logs in through the service hub's session factory: the bus hears of
 * it, the people service watches a contact's presence, the user's status is set, and the
 * community's directory finds users, also for the names that web pages hand the client.
 */
public class CommunityLoginTest {

	/**
	 * Given to both the community config and the second session's sign-in info, so both sign in to
	 * the same host.
	 */
	private static final String HOST = "login.test";

	@BeforeClass
	public static void services() throws Exception {
		ServiceHubTest.extensionRegistry();
		File users = File.createTempFile("users", ".properties");
		users.deleteOnExit();
		try (FileWriter w = new FileWriter(users)) {
			// Each line is id=password,display name and an optional mail address; the tests sign
			// in with these passwords and read the name and mail back.
			w.write("carol=pw3,Carol Clark,carol@login.test\ndave=pw4,Dave Dunn\n");
		}
		System.setProperty(StandInServer.USERS_PROPERTY, users.getPath());
		ServiceHub.registerService(com.ibm.collaboration.realtime.im.community.CommunityService.SERVICE_TYPE, new CommunityServiceImpl());
		ServiceHub.registerService(PeopleService.SERVICE_TYPE, new PeopleServiceImpl());
		ServiceHub.registerService(ProtocolSessionFactory.class.getName(), new STRtcSessionFactory());
		ServiceHub.registerService(DirectoryServiceFactory.SERVICE_TYPE, new STDirectoryServiceFactory());
	}

	/**
	 * Up to 100 checks 50 ms apart, about 5 seconds, then one final assert, so a condition still
	 * false fails the test instead of hanging it.
	 */
	private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** a page's callback (JSServiceBridge calls its handleEvent): "property=new value" of each call */
	public static class Callback {
		/**
		 * Capacity 10: add throws IllegalStateException if more than ten calls pile up unread.
		 */
		final BlockingQueue<String> calls = new ArrayBlockingQueue<String>(10);

		public void handleEvent(Object change) throws Exception {
			// getField finds only public fields; setAccessible lets the read succeed even when the
			// event's own class is not public. A null new value is recorded as empty, giving e.g.
			// "statusText=".
			java.lang.reflect.Field name = change.getClass().getField("propertyName"), value = change.getClass().getField("newValue");
			name.setAccessible(true);
			value.setAccessible(true);
			calls.add(name.get(change) + "=" + (value.get(change) == null ? "" : value.get(change)));
		}
	}

	/**
	 * Pumps the SWT event loop for up to 5 seconds until a callback arrives, sleeping 20 ms
	 * whenever nothing was dispatched, so work queued for the display thread can run; returns null
	 * on timeout.
	 */
	private static String next(Display display, Callback callback) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; callback.calls.isEmpty() && System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		return callback.calls.poll();
	}

	@Test
	public void loginWatchStatusAndLookUp() throws Exception {
		final BlockingQueue<String> bus = new ArrayBlockingQueue<String>(10);
		// The adapter is never stored; its registerEvents hook names the one bus event it handles,
		// and the handler passes the connection UID on, expected to equal the community id.
		new MessageEventAdapter() {
			protected void registerEvents() {
				registerEventListener(MessageEventConstants.ImConnected);
			}

			public boolean handleMessageEvent(MessageEvent event) {
				bus.add((String) event.getProperty("connectionUID"));
				return true;
			}
		};
		CommunityConfig config = new CommunityConfig();
		config.setId("c1");
		config.setHost(HOST);
		config.setUsername("carol");
		// The first community added becomes the default, checked on the next line.
		final CommunityInternal community = CommunityUtil.getCommunityMgr().updateCommunity(config);
		assertEquals("c1", CommunityUtil.getDefaultCommunityId());
		community.setPassword("pw3");
		community.login();
		// Waits up to 5 seconds; a timeout yields null and fails the equals.
		assertEquals("c1", bus.poll(5, TimeUnit.SECONDS));
		assertTrue(CommunityUtil.isAnyCommunityLoggedIn());
		assertEquals("carol", community.getUserId());

		// The person is fetched while the second user is still signed out, so it first reads
		// offline; the same object is then polled for the change.
		final PersonInternal dave = PeopleUtil.getPerson("dave", "c1");
		assertEquals(PeopleUtil.STATUS_OFFLINE, dave.getStatus());
		STRtcSessionFactory factory = new STRtcSessionFactory();
		STSigninInfo info = (STSigninInfo) factory.getSigninInfo();
		info.setHostName(HOST);
		info.setSigninName("dave");
		info.setPassword("pw4".toCharArray());
		RtcSession daveSession = factory.createRtcSession(info);
		daveSession.signIn();
		await(() -> dave.getStatus() == PeopleUtil.STATUS_ACTIVE);
		assertEquals("Dave Dunn", dave.getDisplayName());

		// Applied with a delay, hence the await; the message is then read back under the status
		// name.
		CommunityUtil.setGlobalStatus("busy", "in a call");
		await(() -> "busy".equals(community.getStatus()));
		assertEquals("in a call", CommunityUtil.getCollectiveStatusMessages("busy")[0]);

		final BlockingQueue<LookupEvent> found = new ArrayBlockingQueue<LookupEvent>(10);
		Lookup lookup = DirectoryServiceUtil.getDirectoryService(community).createUserLookup();
		lookup.addLookupListener(found::add);
		// "Carol" matches the display name from the users file, and the mail address comes from
		// that line's third field.
		lookup.lookup("Carol");
		LookupEvent event = found.poll(5, TimeUnit.SECONDS);
		assertEquals(LookupEvent.RESOLVE_SUCCESS, event.getType());
		assertEquals("carol@login.test", event.getContactInfos()[0].getDirectoryInfo().get("MailAddress"));
		lookup.lookup("nobody");
		// An unknown name must produce a failure event, not silence, or the poll times out with
		// null.
		assertEquals(LookupEvent.RESOLVE_FAILURE, found.poll(5, TimeUnit.SECONDS).getType());
		// the name a web page hands the client (JSServiceBridge) resolves through the directory to the person
		assertEquals("carol", UserNameResolver.resolveUserNameToId("Carol", community));

		// a page's awareness callbacks (JSServiceBridge): the person's status text reaches its status-text callback
		Display display = Display.getDefault();
		Callback status = new Callback(), text = new Callback();
		JSServiceBridge.registerNamesForAwareness("page1", status, text, null, new String[] { "dave" });
		// The first status-text call on registration carries no text, so it is recorded as
		// "statusText=".
		assertEquals("statusText=", next(display, text));
		dave.setStatusText("at lunch");
		assertEquals("statusText=at lunch", next(display, text));
		// The status callback's first call carries the contact's active status.
		assertEquals("status=" + PeopleUtil.STATUS_ACTIVE, next(display, status));

		daveSession.signOut();
		await(() -> dave.getStatus() == PeopleUtil.STATUS_OFFLINE);
		// a capability the client published is withdrawn at the log-out, on the session's thread, with no exception
		CapabilityUtil.registerCapability("test.logout", "on", "test.plugin");
		BlockingQueue<Throwable> uncaught = new ArrayBlockingQueue<Throwable>(10);
		// Exceptions thrown on other threads, such as the session's, do not fail a test on their
		// own; this handler collects them, and it is reset to null afterwards.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		community.logout();
		await(() -> !community.isLoggedIn());
		// Allows one more second for a late exception before asserting there was none.
		assertEquals(null, uncaught.poll(1, TimeUnit.SECONDS));
		Thread.setDefaultUncaughtExceptionHandler(null);
		CapabilityUtil.unregisterCapability("test.logout");
	}

	/**
	 * A refused log-in ends in "logged out" (2), whose listeners (e.g. the telephony UI, which takes the user's A/V
	 * attribute off) still reach the refused session's awareness.
	 */
	@Test
	public void refusedLoginTellsTheLogOutWithItsSession() throws Exception {
		CommunityConfig config = new CommunityConfig();
		config.setId("refused");
		config.setHost(HOST);
		config.setUsername("dave");
		// Same user as the first test's contact but a wrong password, so the server refuses the
		// login.
		final CommunityInternal community = CommunityUtil.getCommunityMgr().updateCommunity(config);
		community.setPassword("wrong");
		// Capacity 1: a second logged-out event would make add throw on the session's thread.
		final BlockingQueue<Object> awareness = new ArrayBlockingQueue<Object>(1);
		community.addListener(new com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter() {
			public void handleCommunityLoginEvent(com.ibm.collaboration.realtime.im.community.CommunityLoginEvent event) {
				if (event.getType() == 2) {
					// The session is read while the event is still being delivered; once delivery
					// ends it is cleared, which the loop below waits for.
					awareness.add(((com.lotus.sametime.core.comparch.STSession) community.getRtcSession().getProtocolSession())
							.getCompApi("com.lotus.sametime.awareness.AwarenessComp"));
				}
			}
		});
		community.login();
		assertTrue(awareness.poll(5, TimeUnit.SECONDS) instanceof com.lotus.sametime.awareness.AwarenessService);
		// Up to 50 polls 100 ms apart for the session to be dropped before both states are
		// asserted.
		for (int i = 0; i < 50 && community.getRtcSession() != null; i++) {
			Thread.sleep(100); // the log-out is still being told on the session's thread
		}
		assertTrue(!community.isLoggedIn() && community.getRtcSession() == null);
	}
}
