/*
 * Feeds the singleton container manager the HTTP settings the container reports and reads back the
 * port: an added setting sets it, a modification without a port leaves it alone, and a
 * modification with a new port replaces it.
 */
package com.ibm.xsp.rcp;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

/** The client learns the local web container's port from the settings the container reports. */
public class WebContainerManagerTest {

	@Test
	public void portIsTakenFromTheReportedHttpSettings() {
		WebContainerManager manager = WebContainerManager.getInstance();
		Hashtable<String, Object> settings = new Hashtable<String, Object>();
		settings.put("http.host", "localhost");
		settings.put("http.port", 8123);
		manager.settingsAdded("http", settings);
		assertEquals(8123, manager.getPort());
		settings.remove("http.port");
		manager.settingsModified("http", settings); // settings without a port keep the one known
		assertEquals(8123, manager.getPort());
		settings.put("http.port", 9001);
		manager.settingsModified("http", settings);
		assertEquals(9001, manager.getPort());
	}
}
