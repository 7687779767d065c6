package com.ibm.collaboration.realtime.capability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The client's capability registry: registering, changing, per-community values and removal, and
 * the events its listeners get.
 */
public class CapabilityUtilTest {

	private static Capability find(String id, String community) {
		for (Capability c : CapabilityUtil.getCapabilities()) {
			if (c.getId().equals(id) && (community == null ? c.getCommunityId() == null : community.equals(c.getCommunityId()))) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void registerChangeAndUnregister() {
		final List<Integer> events = new ArrayList<Integer>();
		ICapabilityListener listener = event -> events.add(event.getType());
		CapabilityUtil.getCapabilityService().addCapabilityListener(listener);
		try {
			CapabilityUtil.registerCapability("test.cap", "1", "test.plugin");
			CapabilityUtil.registerCapability("test.cap", "2", "test.plugin");
			CapabilityUtil.registerCapability("test.cap", "9", "test.plugin", "other");
			assertEquals("2", find("test.cap", null).getValue());
			assertEquals("9", find("test.cap", "other").getValue());

			CapabilityUtil.unregisterCapability("test.cap");
			assertEquals(null, find("test.cap", null));
			assertEquals("9", find("test.cap", "other").getValue());
			CapabilityUtil.unregisterCapability("test.cap", "other");
			assertFalse(find("test.cap", "other") != null);
			assertEquals(CapabilityEvent.TYPE_REGISTER, (int) events.get(0));
			assertEquals(CapabilityEvent.TYPE_CHANGED, (int) events.get(1));
			assertEquals(CapabilityEvent.TYPE_UNREGISTER, (int) events.get(events.size() - 1));
		} finally {
			CapabilityUtil.getCapabilityService().removeCapabilityListener(listener);
		}
	}
}
