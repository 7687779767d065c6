/*
 * Tests the phone grid plug-in inside an OSGi platform started once for the class. At start-up a
 * second bundle is built from this test's compiled classes; it plugs an audit recorder and a SIP
 * gateway into the plug-in's extension points. Each test calls a static method of the nested
 * Scenarios class as loaded by that provider bundle, so the scenario links against the plug-in's
 * classes. The test compares the list of strings the scenario returns with an expected sequence.
 * The scenarios sign users into a community, create and answer conference calls, drive the Gateway
 * with SIP events and probe a session with raw requests.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid;

import static org.junit.Assert.assertEquals;

import com.ibm.collaboration.realtime.multimedia.phonegrid.audit.AuditFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.audit.AuditInterface;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.LocalSession;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.Msg;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.CallInviteImpl;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.PhoneGridSession;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.PhoneGridStartup;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPCallEventHandler;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPInterface;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction_Registration;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction_Dial;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent_Answer;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent_Dial;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent_Status;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;

import com.ibm.collaboration.realtime.ProtocolSessionFactory;
import com.ibm.collaboration.realtime.application.PlatformStartTest;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.internal.CommunityServiceImpl;
import com.ibm.collaboration.realtime.internal.sametime.STRtcSessionFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.CommunityAdapter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerController;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerManager;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.server.IMServerEngine;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.internal.PeopleServiceImpl;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.lotus.sametime.core.comparch.StandInServer;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The phone grid plug-in started in the packed platform (its preferences live in the instance
 * scope, which needs the running platform). A provider plug-in (this test's nested classes,
 * installed as a bundle) contributes to the plug-in's AuditService and SIPProvider extension
 * points; the scenarios run in that bundle's class space and return what they saw.
 */
public class PhonegridPluginTest {

	/**
	 * Symbolic name of the plug-in under test, used in the provider's manifest and plugin.xml and
	 * to find the bundle to start.
	 */
	private static final String PHONEGRID = "com.ibm.collaboration.realtime.multimedia.phonegrid";
	/**
	 * Set once in startPlatform; every run loads Scenarios through it.
	 */
	private static Bundle provider;

	@BeforeClass
	public static void startPlatform() throws Exception {
		File work = Files.createTempDirectory("phonegrid").toFile();
		BundleContext context = PlatformStartTest.start(work);

		// the provider plug-in: this test's classes with a manifest and plugin.xml of their own
		File dir = new File(work, "provider");
		new File(dir, "META-INF").mkdirs();
		String type = PhonegridPluginTest.class.getName();
		// Bundle-ClassPath uses external: to point at target/test-classes, so the provider loads
		// these very classes from the build output. Require-Bundle gives it the plug-in's and the
		// community's packages.
		Files.write(new File(dir, "META-INF/MANIFEST.MF").toPath(), ("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: phonegrid.test.provider;singleton:=true\nBundle-Version: 1.0.0\n"
				+ "Bundle-ClassPath: external:" + new File("target/test-classes").getAbsolutePath() + "\n"
				+ "Require-Bundle: " + PHONEGRID + ",com.ibm.collaboration.realtime,com.lotus.sametime,org.eclipse.core.runtime\n").getBytes(StandardCharsets.UTF_8));
		// Registers the nested AuditRecorder and Gateway under their binary names, with $, for the
		// AuditService and SIPProvider points.
		Files.write(new File(dir, "plugin.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plugin>\n"
				+ "<extension point=\"" + PHONEGRID + ".AuditService\"><audit id=\"recorder\" class=\"" + type + "$AuditRecorder\"/></extension>\n"
				+ "<extension point=\"" + PHONEGRID + ".SIPProvider\"><provider id=\"gateway\" class=\"" + type + "$Gateway\"/></extension>\n"
				+ "</plugin>\n").getBytes(StandardCharsets.UTF_8));
		// reference: installs the directory in place, without copying it.
		provider = context.installBundle("reference:" + dir.toURI());
		// The provider starts before the phone grid bundle, so its extensions are registered by
		// the time the plug-in reads them.
		provider.start();
		for (Bundle b : context.getBundles()) {
			if (PHONEGRID.equals(b.getSymbolicName())) {
				b.start();
			}
		}
	}

	@AfterClass
	public static void stopPlatform() throws Exception {
		EclipseStarter.shutdown();
	}

	@SuppressWarnings("unchecked")
	private List<String> run(String scenario) throws Exception {
		try {
			// Scenarios loaded through the provider is a different class from the one this test
			// sees. The cast to List holds because java.util comes from the boot loader for both.
			return (List<String>) provider.loadClass(Scenarios.class.getName()).getMethod(scenario).invoke(null);
		} catch (java.lang.reflect.InvocationTargetException e) { // the scenario's own failure, so a report names it
			// An Error such as a failed assertion is rethrown as is; any other cause is an
			// Exception.
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
	}

	@Test
	public void messageFilesHoldEveryKeyOfTheirClasses() throws Exception {
		// NLS gives a field whose key its file lacks the text "NLS missing message: ...", and logs it
		for (Class<?> strings : new Class<?>[] { com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages.class,
				com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors.class, com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Messages.class }) {
			// f.get(null) reads static fields, and String.valueOf keeps a null value from
			// throwing.
			for (java.lang.reflect.Field f : strings.getFields()) {
				org.junit.Assert.assertFalse(f.getName(), String.valueOf(f.get(null)).startsWith("NLS missing message"));
			}
		}
	}

	@Test
	public void sipGatewayRegistersAndTakesCallsThroughActionsAndEvents() throws Exception {
		// Expected order: the audit class picked up, then a register refused with code 34 before
		// SIP is enabled. Next come two configures around one attach from enableSIP and the
		// register from registerSIP, then the two incoming calls and their outcomes.
		assertEquals(Arrays.asList("audit " + AuditRecorder.class.getName(),
				"register before enable: 34",
				"configure 5551234<sip:5551234@", "attached",
				"configure 5551234<sip:5551234@", "register sip:5551234@proxy.test sip:proxy.test 3600",
				"incoming +15559876 sip=true", "reject d1",
				"incoming +15550000 sip=true", "timed out d2: true"), run("sip"));
	}

	@Test
	public void sessionRefusesCallersWithoutACommunityTokenAndBadRequests() throws Exception {
		// Only the first word of the last two replies is compared, so their detail text may vary.
		assertEquals(Arrays.asList("forged token: ERROR 27", "too few arguments: ERROR", "unknown command: ERROR"), run("token"));
	}

	@Test
	public void computerCallIsInvitedOverTheCommunityDeclinedAcceptedAndHungUp() throws Exception {
		assertEquals(Arrays.asList("conference before log-in: 25", "dave's capability: true",
				"conference Weekly owner carol",
				"invite carol: 32", "invite nobody: 30", "invite 7", "dave is invited by carol", "carol callerInvited [dave]",
				"carol callerInviteDeclined [dave]",
				"carol callerInviteAccepted [dave]", "dave's call Second owner carol",
				"dial +15557777", "dial sip:+15557777@proxy.test from the mixer", "attached", "carol callerAdded [+15557777",
				"conference at the mixer: true", "after hanging up: false"), run("call"));
	}

	/** What runs in the provider bundle. */
	public static class Scenarios {

		/**
		 * Registers or updates a community with that id on host call.test and starts its log-in;
		 * callers wait for the result themselves.
		 */
		private static CommunityInternal login(String id, String user, String password) throws Exception {
			CommunityConfig config = new CommunityConfig();
			config.setId(id);
			config.setHost("call.test");
			config.setUsername(user);
			CommunityInternal community = CommunityUtil.getCommunityMgr().updateCommunity(config);
			community.setPassword(password);
			community.login();
			return community;
		}

		/**
		 * Waits up to 200 × 50 ms, about 10 seconds, and returns quietly on timeout; callers check
		 * the condition again to report.
		 */
		private static void await(BooleanSupplier condition) throws InterruptedException {
			for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
				Thread.sleep(50);
			}
		}

		public static List<String> call() throws Exception {
			final List<String> seen = new ArrayList<String>();
			// A users file of its own, holding carol and dave, is named through USERS_PROPERTY
			// before any log-in.
			File users = File.createTempFile("users", ".properties");
			users.deleteOnExit();
			Files.write(users.toPath(), "carol=pw3,Carol Clark\ndave=pw4,Dave Dunn\n".getBytes(StandardCharsets.UTF_8));
			System.setProperty(StandInServer.USERS_PROPERTY, users.getPath());
			// The services are registered on the hub before the phone grid start-up and the
			// log-ins that follow.
			ServiceHub.registerService(CommunityService.SERVICE_TYPE, new CommunityServiceImpl());
			ServiceHub.registerService(PeopleService.SERVICE_TYPE, new PeopleServiceImpl());
			ServiceHub.registerService(ProtocolSessionFactory.class.getName(), new STRtcSessionFactory());
			// what the workbench's start runs: the phone grid hears of log-ins, and its client listens
			new PhoneGridStartup().earlyStartup();
			Client client = Client.getInstance();
			// settled joins the address jobs so the client's address is set before any conference
			// is created.
			settled();
			try {
				// With no community logged in yet, creating a conference throws
				// PhoneGridException, and its code, 25 in the expected list, is recorded.
				client.createConference(null, new String[0], false, 0, "topic", new ConferenceCallListener[0], "room0");
			} catch (PhoneGridException e) {
				seen.add("conference before log-in: " + e.getCode());
			}
			final CommunityInternal carol = login("c1", "carol", "pw3");
			login("c2", "dave", "pw4");
			// Waits until both capabilities are published in community c1 and the IM server engine
			// has started.
			await(() -> CommunityAdapter.getVoipCapability("dave", "c1") != null && CommunityAdapter.getVoipCapability("carol", "c1") != null && IMServerEngine.getInstance().isStarted());
			// the phone grid published dave's audio port and address as his "voip" capability
			seen.add("dave's capability: " + CommunityAdapter.getVoipCapability("dave", "c1").startsWith("-1 "));

			// Capacity 5 bounds the queued invites; add throws IllegalStateException if a sixth
			// arrives before any is polled.
			final BlockingQueue<CallInvite> invites = new ArrayBlockingQueue<CallInvite>(5);
			// Only conference invites are queued; the telephony callbacks return null or do
			// nothing.
			client.addCallObserver(new PhoneGridListener() {
				public void conferenceCallIncoming(CallInvite invite) {
					invites.add(invite);
				}

				public TelephonyInvite telephonyInviteIncoming(String caller, String message, String uid, String calleeId,
						String callerName, int mode, String sipCallerId, int callType, String originalCaller, String topic,
						String placeId, String callerId) {
					return null;
				}

				public void telephonyInviteCancelled(String uid) {
				}

				public void error(int severity, String message, int code) {
				}
			});
			final List<String> events = new ArrayList<String>();
			ConferenceCall call = client.createConference(carol, new String[0], false, 0, "Weekly",
					new ConferenceCallListener[] { recorder("carol", events) }, "room1");
			final ConferenceCall first = call;
			// The call's topic is filled in asynchronously, so the call is polled until the topic
			// appears.
			await(() -> first.getTopic() != null);
			seen.add("conference " + call.getTopic() + " owner " + call.getOwner());
			// Inviting carol herself and an unknown user both throw, with codes 32 and 30 in the
			// expected list.
			for (String user : new String[] { "carol", "nobody" }) {
				try {
					call.inviteUser(user, "call.test", "hello");
				} catch (PhoneGridException e) {
					seen.add("invite " + user + ": " + e.getCode());
				}
			}
			// The value inviteUser returns, 7 in the expected list, is recorded as is.
			seen.add("invite " + call.inviteUser("dave", "call.test", "hello"));
			// If no invite reaches the observer within 10 seconds, poll yields null.
			CallInvite invite = invites.poll(10, TimeUnit.SECONDS);
			seen.add("dave is invited by " + invite.getInviter());
			// dave answers while it rings at carol's side
			seen.add(event(events, "carol callerInvited [dave]"));
			invite.reject();
			seen.add(event(events, "carol callerInviteDeclined [dave]"));
			// Cleared under the same lock the recorder proxies write under, so the second
			// conference starts from an empty event list.
			synchronized (events) {
				events.clear();
			}

			call = client.createConference(carol, new String[0], false, 0, "Second",
					new ConferenceCallListener[] { recorder("carol", events) }, "room2");
			call.inviteUser("dave", "call.test", "hello again");
			invite = invites.poll(10, TimeUnit.SECONDS);
			// The result is not kept; this only waits until carol's side rings before dave
			// accepts.
			event(events, "carol callerInvited [dave]");
			// accept returns dave's own side of the call, with a recorder of his own writing into
			// the shared list.
			final ConferenceCall daves = invite.accept(new ConferenceCallListener[] { recorder("dave", events) });
			seen.add(event(events, "carol callerInviteAccepted [dave]"));
			await(() -> daves.getOwner() != null && daves.getTopic() != null);
			seen.add("dave's call " + daves.getTopic() + " owner " + daves.getOwner());
			// carol dials a telephone through the SIP gateway; it answers
			Gateway gateway = (Gateway) SIPFactory.getInstance();
			// The dial action carries the mixer, which Gateway records as from the mixer.
			seen.add("dial " + call.inviteSIP("sip:+15557777@proxy.test", "+15557777", "Front desk"));
			seen.addAll(gateway.seen);
			gateway.seen.clear();
			// The answer carries the dialog id of the last dial action, so the handler that owns
			// that dialog adds the caller.
			CallEvent_Answer answer = new CallEvent_Answer();
			answer.setOwnerUiDialogId(gateway.dialog);
			gateway.send(answer);
			seen.add(event(events, "carol callerAdded [+15557777"));

			// dave hangs up, then carol: her mixer closes the conference
			daves.destroy(false);
			seen.add("conference at the mixer: " + (MixerManager.getMixerController("room2") != null));
			call.destroy(false);
			await(() -> MixerManager.getMixerController("room2") == null);
			seen.add("after hanging up: " + (MixerManager.getMixerController("room2") != null));
			return seen;
		}

		/** The events a party's call reports, as "party method [arguments]". */
		private static ConferenceCallListener recorder(final String party, final List<String> events) {
			// A dynamic proxy implements every listener method at once. Each call is recorded as
			// party, method name and the arguments' list text, and null is returned, which suits
			// only methods returning void or an object.
			return (ConferenceCallListener) Proxy.newProxyInstance(ConferenceCallListener.class.getClassLoader(),
					new Class<?>[] { ConferenceCallListener.class }, new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) {
							synchronized (events) {
								events.add(party + " " + method.getName() + (args == null ? "" : " " + Arrays.asList(args)));
							}
							return null;
						}
					});
		}

		/**
		 * Waits for an event starting with the prefix. The result equals the prefix on success;
		 * otherwise it lists the events seen, so the mismatch shows in the assertion.
		 */
		private static String event(final List<String> events, final String prefix) throws InterruptedException {
			BooleanSupplier found = () -> {
				synchronized (events) {
					for (String e : events) {
						if (e.startsWith(prefix)) {
							return true;
						}
					}
					return false;
				}
			};
			await(found);
			return found.getAsBoolean() ? prefix : "missing " + prefix + " in " + events;
		}

		/** Lets the client's start-up jobs that set this machine's address finish. */
		private static void settled() throws InterruptedException {
			// find(null) returns every job the manager knows, and each matching address job is
			// joined until it ends. Jobs not yet scheduled are not found.
			for (Job job : Job.getJobManager().find(null)) {
				if (job.getName().startsWith("Phone grid client updateServerIP")) {
					job.join();
				}
			}
		}

		/**
		 * Sends one message of type 0 with UTF-8 text through the local session and decodes the
		 * reply the same way.
		 */
		private static String request(LocalSession session, String text) throws Exception {
			Msg msg = new Msg();
			msg.setType(0);
			msg.setOutgoing(text.getBytes("UTF8"));
			return new String(session.sendData(msg).getIncoming(), "UTF8");
		}

		public static List<String> token() throws Exception {
			List<String> seen = new ArrayList<String>();
			LocalSession session = new LocalSession();
			// Constructed only so that requests on session are served; the reference is not kept.
			new PhoneGridSession(session, null, "bob");
			// A token the community never issued; the whole reply is recorded, expected ERROR 27.
			seen.add("forged token: " + request(session, "AUTH_ST forged-token bob community.host 8.5"));
			seen.add("too few arguments: " + request(session, "AUTH_ST forged-token").split(" ")[0]);
			seen.add("unknown command: " + request(session, "NO_SUCH_COMMAND").split(" ")[0]);
			return seen;
		}

		public static List<String> sip() throws Exception {
			List<String> seen = new ArrayList<String>();
			// the plug-in loads the extensions in a job after it starts
			for (int i = 0; i < 100 && !SIPFactory.isSIPAvailable(); i++) {
				Thread.sleep(50);
			}
			seen.add("audit " + AuditFactory.getInstance().getClass().getName());
			Gateway gateway = (Gateway) SIPFactory.getInstance();
			Client client = Client.getInstance();
			try {
				client.registerSIP("proxy.test", 3600);
			} catch (PhoneGridException e) {
				seen.add("register before enable: " + e.getCode());
			}
			// Binding to port 0 lets the system pick a free UDP port, which is released and handed
			// to init.
			DatagramSocket probe = new DatagramSocket(0);
			int port = probe.getLocalPort();
			probe.close();
			client.init(port);
			settled();
			final BlockingQueue<CallInvite> invites = new ArrayBlockingQueue<CallInvite>(5);
			client.addCallObserver(new PhoneGridListener() {
				public void conferenceCallIncoming(CallInvite invite) {
					invites.add(invite);
				}

				public TelephonyInvite telephonyInviteIncoming(String caller, String message, String uid, String calleeId,
						String callerName, int mode, String sipCallerId, int callType, String originalCaller, String topic,
						String placeId, String callerId) {
					return null;
				}

				public void telephonyInviteCancelled(String uid) {
				}

				public void error(int severity, String message, int code) {
				}
			});

			// As the expected list shows, enabling SIP configures the device twice, attaching the
			// event handler between the two.
			client.enableSIP(new String[] { "5551234" }, null, "5551234", "+15551234", 5060);
			seen.addAll(gateway.seen);
			gateway.seen.clear();
			client.registerSIP("proxy.test", 3600);
			seen.addAll(gateway.seen);
			gateway.seen.clear();

			// an incoming call from the gateway is offered to the observers and rejected
			CallInviteImpl invite = gateway.dial("+15559876", "d1", invites);
			seen.add("incoming " + invite.getInviter() + " sip=" + invite.isSIPCall());
			invite.reject();
			seen.addAll(gateway.seen);
			gateway.seen.clear();

			// a call that times out at the gateway is withdrawn
			invite = gateway.dial("+15550000", "d2", invites);
			seen.add("incoming " + invite.getInviter() + " sip=" + invite.isSIPCall());
			CallEvent_Status timeout = new CallEvent_Status();
			// 408 is the SIP Request Timeout status; afterwards the invite for d2 must be gone and
			// no longer valid.
			timeout.setStatusCode(408);
			timeout.setOwnerUiDialogId("d2");
			gateway.send(timeout);
			seen.add("timed out d2: " + (CallInviteImpl.getInvite("d2") == null && !invite.isValid()));
			return seen;
		}
	}

	/** The SIP provider plug-in's side: records the actions, sends events to the attached handler. */
	public static class Gateway implements SIPInterface {
		/**
		 * Actions recorded as text; scenarios drain it after each step so the expected list
		 * compares in order.
		 */
		final List<String> seen = new ArrayList<String>();
		/**
		 * Attached handlers; attaching the same one again is ignored, so attached appears once per
		 * handler.
		 */
		final List<SIPCallEventHandler> handlers = new ArrayList<SIPCallEventHandler>();
		/**
		 * Dialog id of the latest dial action, used to address the answer event.
		 */
		String dialog;

		public boolean configureDeviceURI(String deviceURI, int gipsRegId, String proxyServerAddr, String username, String callerId)
				throws PhoneGridException {
			return true;
		}

		public boolean configureDeviceURI(String deviceURI, int gipsRegId, String proxyServerAddr, String username,
				String password, String callerId) throws PhoneGridException {
			// the device URI: display name (quoted once the address is known) and caller line on this machine
			seen.add("configure " + password.substring(0, password.indexOf('@') + 1).replace("\"", ""));
			return true;
		}

		public boolean attachCallEventHandler(SIPCallEventHandler h) {
			if (!handlers.contains(h)) {
				handlers.add(h);
				seen.add("attached");
			}
			return true;
		}

		public boolean detachCallEventHandler(SIPCallEventHandler h) {
			handlers.remove(h);
			return true;
		}

		/** An event of the gateway goes to every attached handler; each takes the dialogs it knows. */
		void send(CallEvent event) {
			// Iterates a copy so a handler that attaches or detaches while processing does not
			// break the loop.
			for (SIPCallEventHandler h : new ArrayList<SIPCallEventHandler>(handlers)) {
				h.processCallEvent(event);
			}
		}

		public boolean processCallAction(CallAction action) {
			// Registrations, dials and rejects are recorded; any other action is accepted
			// silently.
			if (action instanceof CallAction_Registration) {
				CallAction_Registration r = (CallAction_Registration) action;
				seen.add("register " + r.getRequestURI() + " " + r.getProxyServerAddress() + " " + r.getExpireTime());
			} else if (action instanceof CallAction_Dial) {
				dialog = action.getOwnerUiDialogId();
				CallAction_Dial dial = (CallAction_Dial) action;
				seen.add("dial " + dial.getDestAddress() + (dial.getMixer() instanceof MixerController ? " from the mixer" : ""));
			} else if (action.getActionType() == CallAction.CallAction_Reject) {
				seen.add("reject " + action.getOwnerUiDialogId());
			}
			return true;
		}

		CallInviteImpl dial(String from, String dialog, BlockingQueue<CallInvite> invites) throws InterruptedException {
			CallEvent_Dial dial = new CallEvent_Dial();
			dial.setDestAddress(from);
			dial.setOwnerUiDialogId(dialog);
			send(dial);
			// Returns null if no invite reaches the observer within 10 seconds.
			return (CallInviteImpl) invites.poll(10, TimeUnit.SECONDS);
		}

		public void setCallerID(String callerID) {
		}

		public void setDNDMode(boolean enabled) {
		}
	}

	/** The audit plug-in's side. */
	public static class AuditRecorder implements AuditInterface {
		/**
		 * Accepts call reports and keeps nothing; the sip scenario only checks that this class was
		 * chosen.
		 */
		public void sendCallReport(String pinCode, String userEmail, String callId, String callerName, String calleeName,
				int mediaType, int direction, int status, long startTime, long endTime, int audioPacketsSent,
				int audioPacketsReceived, int videoPacketsSent, int videoPacketsReceived, int packetsLost) {
		}
	}
}
