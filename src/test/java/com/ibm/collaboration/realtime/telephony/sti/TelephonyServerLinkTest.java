/*
 * Runs a TelephonyServerStandIn on its own STSession in the test JVM and logs carol in by password
 * through a second session, so the STIService client reaches it over the community channel.
 * Replies come back as STIEvents on a queue, and next() scans the queue for the type wanted. One
 * test stores a device and a rule, starts a second server under a new host name over the same
 * file, and reads both back. The other round-trips devices, named lists and a rule, then has an
 * admin server-app login call carol and checks her call history before and after it is deleted.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.telephony.sti.callhistory.ServerCallLog;
import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceImpl;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListImpl;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListSetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NamedDeviceListSetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NamedDeviceListsEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RulesEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UpdateCallHistoryEvent;
import com.ibm.collaboration.realtime.telephony.sti.rules.MatchDateTimeCondition;
import com.ibm.collaboration.realtime.telephony.sti.rules.RouteToDeviceListActionImpl;
import com.ibm.collaboration.realtime.telephony.sti.rules.RuleImpl;
import com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.comparch.StandInServer;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's STI service reaches the telephony server through a
 * community channel, stores and lists its devices, stores its call rules, and receives and
 * deletes its call history.
 */
public class TelephonyServerLinkTest {
	private static final String HOST = "sti.test";
	private static final String STBASE = "com.lotus.sametime.community.STBase";

	/**
	 * Writes a one-user file, carol with password pw and display name Carol Cole, and names it in
	 * the StandInServer users property before any test logs in; password logins below rely on that
	 * pw.
	 */
	@BeforeClass
	public static void users() throws Exception {
		File users = File.createTempFile("users", ".properties");
		users.deleteOnExit();
		try (FileWriter w = new FileWriter(users)) {
			w.write("carol=pw,Carol Cole\n");
		}
		System.setProperty(StandInServer.USERS_PROPERTY, users.getPath());
	}

	private static STSession login(String name, boolean serverApp) throws Exception {
		return login(HOST, name, serverApp);
	}

	private static STSession login(String host, String name, boolean serverApp) throws Exception {
		// The nanoTime suffix gives every session a distinct name, so several sessions for the
		// same user can be open at once.
		STSession session = new STSession(name + System.nanoTime());
		session.loadComponents(new String[] { STBASE });
		session.start();
		STBase base = (STBase) session.getCompApi(STBASE);
		// The latch is counted down only by loggedIn, and the wait below fails the test if no
		// login arrives within 5 seconds.
		final CountDownLatch in = new CountDownLatch(1);
		base.addLoginListener(new LoginListener() {
			public void loggedIn(LoginEvent event) {
				in.countDown();
			}

			public void loggedOut(LoginEvent event) {
			}
		});
		// A server-app login takes no password, which is how admin gets in although the users file
		// lists only carol.
		if (serverApp)
			base.loginAsServerApp(host, (short) 0, name, new int[0]);
		else
			base.loginByPassword(host, name, "pw".toCharArray());
		assertTrue(in.await(5, TimeUnit.SECONDS));
		return session;
	}

	/**
	 * Events of other types are taken off the queue and dropped. Each poll waits up to 5 seconds,
	 * so the search fails only after the queue has been idle that long.
	 */
	private static <T> T next(BlockingQueue<STIEvent> events, Class<T> type) throws InterruptedException {
		for (STIEvent e; (e = events.poll(5, TimeUnit.SECONDS)) != null;)
			if (type.isInstance(e))
				return type.cast(e);
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The telephony server started on that host (with the file it keeps its users' settings in, where given), carol's client of it. */
	private static STIService carolAtServer(String host, File kept, BlockingQueue<STIEvent> events, Properties config) throws Exception {
		STSession serverSession = new STSession("sti-server" + System.nanoTime());
		serverSession.loadComponents(new String[] { STBASE });
		serverSession.start();
		TelephonyServerStandIn server = new TelephonyServerStandIn(serverSession, host);
		// Restoring from the kept file is how the second run sees what the first one stored.
		if (kept != null)
			server.restore(kept);
		STIService sti = STIServiceRemote.getInstance(login(host, "carol", false), "carol");
		sti.addServiceListener(events::add);
		// the client's default binding: it waits for the channel the server opens when the user logs in
		config.setProperty("sti-DeviceCacheDuration", "0");
		sti.init(config);
		// The first ServiceEvent on the queue must report the service available before
		// carolAtServer returns.
		assertTrue(next(events, ServiceEvent.class).isAvailable());
		return sti;
	}

	/** A desk number and a call rule stored at the server are there when it starts again (the program's next run). */
	@Test
	public void devicesAndRulesAreKeptForTheNextRun() throws Exception {
		File kept = new File(java.nio.file.Files.createTempDirectory("sti").toFile(), "users.dat");
		BlockingQueue<STIEvent> events = new LinkedBlockingQueue<STIEvent>();
		STIService sti = carolAtServer("sti.run1", kept, events, new Properties());
		sti.setDeviceList(new Device[] { new DeviceImpl(null, "Desk", "tel:5550100") });
		next(events, DeviceListSetEvent.class);
		RuleImpl rule = new RuleImpl();
		rule.setName("meetings");
		rule.setAction(new RouteToDeviceListActionImpl("list2"));
		sti.setRule(rule);
		next(events, RulesEvent.class);

		// Each run uses a different host name, so the second run gets its own server and only the
		// kept file links the two; the queue is shared, and next() skips the first run's leftover
		// events by type.
		sti = carolAtServer("sti.run2", kept, events, new Properties());
		sti.getDeviceList();
		assertEquals("tel:5550100", next(events, DeviceListEvent.class).getDevices()[0].getNumber());
		sti.getRules();
		assertEquals("meetings", next(events, RulesEvent.class).getRules()[0].getName());
	}

	@Test
	public void devicesRulesAndCallHistoryGoThroughTheServer() throws Exception {
		final BlockingQueue<STIEvent> events = new LinkedBlockingQueue<STIEvent>();
		Properties config = new Properties();
		STIService sti = carolAtServer(HOST, null, events, config);

		Integer request = sti.setDeviceList(new Device[] { new DeviceImpl("d1", "Desk", "tel:+15550101") });
		// The request id that setDeviceList returns must come back in the matching
		// DeviceListSetEvent.
		assertEquals(request, next(events, DeviceListSetEvent.class).getRequestId());
		sti.getDeviceList();
		DeviceListEvent list = next(events, DeviceListEvent.class);
		assertEquals(1, list.getDevices().length);
		assertEquals("tel:+15550101", list.getDevices()[0].getNumber());
		// The named list is sent without an id; the id the server assigns comes back in the set
		// event and is compared with the listed one below.
		request = sti.setNamedDeviceList(new NamedDeviceListImpl(null, "office", new String[] { "d1" }));
		NamedDeviceListSetEvent named = next(events, NamedDeviceListSetEvent.class);
		assertEquals(request, named.getRequestId());
		sti.getNamedDeviceLists();
		NamedDeviceListsEvent lists = next(events, NamedDeviceListsEvent.class);
		// after the user's default preferred list, which the server makes
		NamedDeviceList office = lists.getDeviceLists()[lists.getDeviceLists().length - 1];
		assertEquals(named.getId(), office.getId());
		assertEquals("d1", office.getDeviceList()[0]);

		RuleImpl rule = new RuleImpl();
		rule.setName("evenings");
		rule.setAction(new RouteToDeviceListActionImpl("d1"));
		rule.getConditionList().addCondition(new MatchDateTimeCondition("1MTWHFXX17002200"));
		sti.setRule(rule);
		RulesEvent rules = next(events, RulesEvent.class);
		assertEquals("evenings", rules.getRules()[0].getName());

		// Admin logs in as a server app and, with the active service binding set below, gets an
		// STIServiceSA that can place calls.
		STIServiceSA admin = STIServiceSAImpl.getSAInstance(login("admin", true));
		config.setProperty(ChannelFactory.CONFIG_BINDING_TYPE, ChannelFactory.ACTIVE_SERVICE_BINDING_TYPE);
		admin.init(config);
		// Waits up to 50 × 100 ms = 5 seconds for admin's service; if it is still unavailable the
		// loop ends without failing, and the call-history wait below fails instead.
		for (int i = 0; i < 50 && !admin.isServiceAvailable(); i++)
			Thread.sleep(100);
		// A call from dave to carol must reach carol's client as an UpdateCallHistoryEvent with
		// one missed entry whose caller is dave.
		admin.makeCall("dave", new String[] { "carol" });
		ServerCallLog[] history = next(events, UpdateCallHistoryEvent.class).getServerCallLogs();
		assertEquals(1, history.length);
		assertEquals("dave", history[0].getCallerId());
		assertEquals(ServerCallLog.MISSED, history[0].getType());
		sti.deleteCallHistory();
		ServerCallLog[] after = next(events, UpdateCallHistoryEvent.class).getServerCallLogs();
		// After the delete, the server may report either no list or an empty one.
		assertTrue(after == null || after.length == 0);
	}
}
