/*
 * Exercises the capability registry through its static utility. Capabilities are registered with a
 * value and a plugin id, optionally for one community, found by scanning the full list, and
 * removed. One test checks that the support summary writer prints a registered capability. The
 * other follows a value through changes in each scope and records the event types a listener
 * receives. Each test removes what it registers in a finally block, since the registry is static
 * and shared with later tests.
 */
package com.ibm.collaboration.realtime.capability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.application.ISACapabilitySummary;
import com.ibm.collaboration.realtime.servicehub.ServiceHubTest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's capability registry: registering, changing, per-community values and removal, and
 * the events its listeners get.
 */
public class CapabilityUtilTest {

	/**
	 * A null community matches only entries whose community id is null, so an entry for "other"
	 * with the same id is never returned for null; null is returned when nothing matches.
	 */
	private static Capability find(String id, String community) {
		for (Capability c : CapabilityUtil.getCapabilities()) {
			if (c.getId().equals(id) && (community == null ? c.getCommunityId() == null : community.equals(c.getCommunityId()))) {
				return c;
			}
		}
		return null;
	}

	@BeforeClass
	public static void setUp() {
		// Runs once before any test so the registry that the capability calls go through already
		// exists.
		ServiceHubTest.extensionRegistry();
	}

	@Test
	public void supportSummaryListsTheCapabilities() {
		CapabilityUtil.registerCapability("test.summary", "on", "test.plugin");
		try {
			StringWriter out = new StringWriter();
			PrintWriter pw = new PrintWriter(out);
			new ISACapabilitySummary().write(pw);
			pw.flush();
			String text = out.toString();
			assertTrue(text, text.contains("test.summary"));
			// A capability registered with no community must show up labelled global in the
			// summary.
			assertTrue(text, text.contains("global"));
		} finally {
			CapabilityUtil.unregisterCapability("test.summary");
		}
	}

	@Test
	public void registerChangeAndUnregister() {
		final List<Integer> events = new ArrayList<Integer>();
		ICapabilityListener listener = event -> events.add(event.getType());
		CapabilityUtil.getCapabilityService().addCapabilityListener(listener);
		try {
			CapabilityUtil.registerCapability("test.cap", "1", "test.plugin");
			// The same id and no community replaces "1" with "2" and is recorded as a changed
			// event, not a second register; the four-argument call adds a separate entry for
			// "other".
			CapabilityUtil.registerCapability("test.cap", "2", "test.plugin");
			CapabilityUtil.registerCapability("test.cap", "9", "test.plugin", "other");
			assertEquals("2", find("test.cap", null).getValue());
			assertEquals("9", find("test.cap", "other").getValue());

			// Removing without a community drops only the global entry; the "other" value stays
			// until the two-argument call.
			CapabilityUtil.unregisterCapability("test.cap");
			assertEquals(null, find("test.cap", null));
			assertEquals("9", find("test.cap", "other").getValue());
			CapabilityUtil.unregisterCapability("test.cap", "other");
			assertFalse(find("test.cap", "other") != null);
			// Only the first two events and the last are checked, so the number fired for the
			// community entry is left open.
			assertEquals(CapabilityEvent.TYPE_REGISTER, (int) events.get(0));
			assertEquals(CapabilityEvent.TYPE_CHANGED, (int) events.get(1));
			assertEquals(CapabilityEvent.TYPE_UNREGISTER, (int) events.get(events.size() - 1));
		} finally {
			CapabilityUtil.getCapabilityService().removeCapabilityListener(listener);
		}
	}
}
