/*
 * Sets up the broadcast plug-in once for the class, subscribed to one open community and one
 * application, with a message listener and a connection-status listener that both feed the shared
 * received queue. Tests then drive the pub/sub connection and read that queue through next(),
 * which pumps the default display so that queued bus events reach the listeners. Statuses and
 * broadcasts share one queue, so each test clears it first and expects items in order: the
 * connection status, then the first broadcast that passed the filters.
 */
package com.ibm.collaboration.realtime.bcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.bcs.filters.ManualFilter;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.pubsub.PubSubUtil;
import com.ibm.collaboration.realtime.bcs.quickfind.BCSQuickFindFilter;
import com.ibm.collaboration.realtime.bcs.quickfind.BCSQuickFindService;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.util.BCSApplication;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.pubsub.PubSubBroker;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.servicehub.ServiceHubTest;
import com.ibm.collaboration.realtime.ui.UiPlugin;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.swt.widgets.Display;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A broadcast sent to a community goes through the pub/sub requests of the broadcast tools
 * and comes back to the subscribed user's application, unless a filter rule holds it back; with no
 * event-broker host the connection fails. The broadcast quick find offers the subscribed communities.
 */
public class BroadcastSendReceiveTest {

	private static BroadcastSuitePlugIn plugin;

	private static final LinkedBlockingQueue<Object> received = new LinkedBlockingQueue<Object>();

	@BeforeClass
	public static void broadcastTools() throws Exception {
		// the bus hands its events to the display of this thread
		Display.getDefault();
		ServiceHubTest.extensionRegistry();
		if (UiPlugin.getDefault() == null) {
			new UiPlugin();
		}
		// Reuses a plug-in already created in this JVM, so repeated class setup and other test
		// classes share one instance and its subscriptions.
		plugin = BroadcastSuitePlugIn.getDefault() != null ? BroadcastSuitePlugIn.getDefault() : new BroadcastSuitePlugIn();
		new PubSubBroker();
		// The user id set here is the one the send test later reads back as the broadcast's
		// sender.
		BCSConstants.PUBSUB_USERID = "alice";
		// This is the only subscription, named helpdesk; the quick find test counts on it being
		// the single match for help.
		plugin.addToSubscription(Arrays.asList(new BCSCommunity("helpdesk", BCSCommunity.TYPE_OPEN, "", "bob", null)), true);
		plugin.getApplicationList().addItem(new BCSApplication(plugin.getView(),
				new Application("uid.skilltap", "SkillTap", "skilltap", null, null, true, false)));
		// the application's own listener: broadcasts that passed the filters
		new MessageEventAdapter() {
			@Override
			protected void registerEvents() {
				// The skilltap segment matches the application registered above and the middle
				// part of the topic that send() publishes to.
				registerEventListener(new MessageEventCode("/app/com.ibm.bcs/skilltap/broadcast"));
			}

			@Override
			public boolean handleMessageEvent(MessageEvent event) {
				received.add(event.getProperty(BCSConstants.MEK_BROADCAST));
				return true;
			}
		};
		plugin.addServerConnectionStatusListener(new ServerConnectionStatusListener() {
			public void handleStatusChange(int statusCode, String message) {
				received.add(Integer.valueOf(statusCode));
			}
		});
	}

	private static Object next() throws InterruptedException {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 10000;
		Object o;
		// Returns the first queued item, or null once ten seconds pass; when the display has no
		// event to run, it sleeps 10 ms instead of spinning.
		while ((o = received.poll()) == null && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		return o;
	}

	private static void send(String blast) {
		BCSBroadcast broadcast = new BCSBroadcast();
		broadcast.setTopic("shotgun/skilltap/helpdesk");
		broadcast.setBlast(blast);
		plugin.getPubsubUtil().broadcast(broadcast);
	}

	@Test
	public void broadcastSentToCommunityIsReceivedUnlessAFilterRuleHoldsItBack() throws Exception {
		received.clear();
		BCSConstants.PUBSUB_SERVER_IP = "localhost";
		BCSConstants.PUBSUB_SERVER_PORT = "1506";
		PubSubUtil.subscribeAll();
		// The connection status must arrive before anything is sent, so the broadcast read later
		// is the first item after it.
		assertEquals(Integer.valueOf(BroadcastSuitePlugIn.MQ_CONNECTED), next());
		assertEquals(BroadcastSuitePlugIn.MQ_CONNECTED, plugin.getCurrentMQServerStatus());

		// Holds back blasts naming lunch or parking. The lunch blast is sent first, so if the rule
		// let it through it would be the first item read and the blast check would fail.
		ManualFilter rule = new ManualFilter("skilltap/helpdesk", "lunch, parking", true);
		rule.setFilterSpec(ManualFilter.EXCLUDE_FILTER);
		plugin.getView().filterStore.addFilter("skilltap", "helpdesk", rule);
		try {
			send("Free lunch in the lobby");
			send("Printer on floor 3 is down");
			Object first = next();
			assertNotNull(first);
			BCSBroadcast got = (BCSBroadcast) first;
			assertEquals("Printer on floor 3 is down", got.getBlast());
			assertEquals("alice", got.getSender());
			assertEquals("helpdesk", got.getCommunityQueue());
			assertEquals("skilltap", got.getApplicationQueue());
		} finally {
			// The filter store belongs to the shared plug-in view, so the rule is removed even on
			// failure to keep it out of later tests.
			plugin.getView().filterStore.removeFilter("skilltap", "helpdesk");
		}
	}

	@Test
	public void quickFindOffersTheSubscribedCommunitiesToTheBroadcastWidget() {
		QuickFindResult[] found = new BCSQuickFindService().search("help");
		assertEquals(1, found.length);
		assertEquals("helpdesk", ((BCSCommunity) found[0].getData()).getSuperDisplayName());
		assertTrue(new BCSQuickFindFilter().isAllowable(found[0]));
		// A term that matches no subscribed community gives an empty array, not null.
		assertEquals(0, new BCSQuickFindService().search("sales").length);
	}

	@Test
	public void noEventBrokerHostFailsTheConnection() throws Exception {
		received.clear();
		// An empty host name makes the connection attempt fail, and the status listener reports it
		// as a disconnected code.
		BCSConstants.PUBSUB_SERVER_IP = "";
		PubSubUtil.subscribeAll();
		Object status = next();
		assertEquals(Integer.valueOf(BroadcastSuitePlugIn.MQ_DISCONNECTED), status);
		assertTrue(plugin.getCurrentMQServerStatus() != BroadcastSuitePlugIn.MQ_CONNECTED);
	}
}
