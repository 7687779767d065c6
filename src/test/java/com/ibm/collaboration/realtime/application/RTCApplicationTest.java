package com.ibm.collaboration.realtime.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.equinox.app.IApplication;
import org.junit.Test;

/**
 * The start of the standalone client: a second instance finds the first one's lock and ends, and
 * writes its launch log in the directory given.
 */
public class RTCApplicationTest {

	@Test
	public void secondInstanceEndsAndLogsToTheLaunchLogDirectory() throws Exception {
		File instance = Files.createTempDirectory("instance").toFile();
		File logs = Files.createTempDirectory("launchlogs").toFile();
		// These system properties are read by the client's constructor. The first constructor
		// creates Sametime.lck in the instance directory.
		System.setProperty("osgi.instance.area", instance.toURI().toString());
		System.setProperty(RTCApplication.SYSTEM_PROPERTY_LAUNCH_LOG_DIR, logs.getPath());
		System.setProperty("skip.vm.check", "true");
		new RTCApplication();
		assertTrue(new File(instance, "Sametime.lck").exists());
		// This instance finds the lock, so run ends at once with EXIT_OK and writes its launch
		// log.
		RTCApplication second = new RTCApplication();
		assertEquals(IApplication.EXIT_OK, second.run(new String[0]));
		assertTrue(new File(logs, "sametimeLaunch.log.0").length() > 0);
	}
}
