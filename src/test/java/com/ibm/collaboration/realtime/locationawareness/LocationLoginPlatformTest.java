/*
 * Starts the OSGi platform with two preference files prewritten into its instance area, then
 * starts the client's application bundle control and checks that this activates the location
 * bundle. It filters the Location preference page out through the workbench adapter and logs alice
 * in through the log-in bundle. It then polls until the advanced server's base URL is set and the
 * page is no longer filtered. The page must be filtered before log-in so that its return can be
 * observed.
 */
package com.ibm.collaboration.realtime.locationawareness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * In the packed platform: the client's bundle start (the application's bundle control) starts the
 * location bundle, whose community adapter then runs its log-in job when alice logs in: with the advanced
 * features on, the advanced server's connection settings are handed to the HTTP utilities, and the Location
 * preference page that the program's start takes out comes back (the community has no location policy), its time zones read.
 */
public class LocationLoginPlatformTest {

	/**
	 * Calls the first public method with that name and argument count; parameter types are not
	 * compared.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void logInRunsTheLocationLogInJob() throws Exception {
		File work = Files.createTempDirectory("location").toFile();
		// The instance scope reads per-bundle .prefs files from this folder, so writing them
		// before start makes them the stored preferences.
		File settings = new File(work, "instance/.metadata/.plugins/org.eclipse.core.runtime/.settings");
		settings.mkdirs();
		// Turns the advanced features on for com.ibm.collaboration.realtime, the condition for the
		// server settings to be handed on.
		Files.write(new File(settings, "com.ibm.collaboration.realtime.prefs").toPath(), "enableAdvanced=true\n".getBytes());
		Files.write(new File(settings, "com.ibm.collaboration.realtime.bcs.prefs").toPath(), "sametimeAdvancedServerName=advanced.test\n".getBytes());
		BundleContext context = PlatformStartTest.start(work);
		System.setProperty("sametime.standin.users", "src/main/launch/users.properties");
		try {
			Bundle application = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.application");
			Object control = application.loadClass("com.ibm.rcp.lifecycle.application.BundleControl").getConstructor(String.class)
					.newInstance("com.ibm.collaboration.realtime.application.RTCApplication");
			// Starting the control is what starts the location bundle. The loop below finds it by
			// symbolic name; if it is absent, location stays null and the assertion throws
			// NullPointerException.
			call(control, "start");
			Bundle location = null;
			for (Bundle b : context.getBundles()) {
				if ("com.ibm.collaboration.realtime.locationawareness".equals(b.getSymbolicName())) {
					location = b;
				}
			}
			assertEquals(Bundle.ACTIVE, location.getState());

			String page = "com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences";
			// The adapter class is loaded through the location bundle so the instance is the one
			// that bundle uses.
			Object adapter = location.loadClass("com.ibm.collaboration.realtime.ui.WorkbenchAdapter").getMethod("getInstance").invoke(null);
			call(adapter, "filterPreferencePage", page);

			Bundle login = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.login");
			Method community = login.loadClass("com.ibm.collaboration.realtime.login.LoginEarlyStartup").getDeclaredMethod("getCommunity");
			community.setAccessible(true);
			Object alice = community.invoke(null);
			call(call(alice, "getConfig"), "setUsername", "alice");
			call(alice, "setPassword", "alice1");
			call(alice, "login");
			Method baseUrl = location.loadClass("com.ibm.rtc.web.utils.HTTPUtils").getMethod("getAdvancedServerBaseUrl");
			// Each wait polls up to 200 times 50 ms apart, about 10 seconds, and does not fail by
			// itself; the assertion after it does.
			for (int i = 0; i < 200 && baseUrl.invoke(null) == null; i++) {
				Thread.sleep(50);
			}
			assertEquals("http://advanced.test", baseUrl.invoke(null));
			// isPreferencePageFiltered turns false once the log-in job puts the page back.
			for (int i = 0; i < 200 && (Boolean) call(adapter, "isPreferencePageFiltered", page); i++) {
				Thread.sleep(50);
			}
			assertFalse((Boolean) call(adapter, "isPreferencePageFiltered", page));
			assertTrue((Boolean) call(alice, "isLoggedIn"));
			// the Location page's time zones (performOk maps the chosen one back to its ID) come from the bundle's defaults
			Object plugin = location.loadClass("com.ibm.collaboration.realtime.locationawareness.LocationPlugin").getMethod("getDefault").invoke(null);
			// timezoneIDs is a public field holding one string, and contains checks that one known
			// ID is in it.
			assertTrue(((String) plugin.getClass().getField("timezoneIDs").get(plugin)).contains("America/New_York"));
			call(alice, "logout");
		} finally {
			// Cleared and shut down in finally so a failure does not leave the platform running
			// for the next test.
			System.clearProperty("sametime.standin.users");
			EclipseStarter.shutdown();
		}
	}
}
