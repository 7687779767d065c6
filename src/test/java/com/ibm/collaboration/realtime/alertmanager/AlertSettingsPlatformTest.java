/*
 * Starts the packed OSGi platform in a temporary work area, loads the alert manager bundle's
 * classes through the bundle and reaches them only by reflection. The test's own class constants
 * serve only for their names. The first test round-trips alert settings through the state file,
 * checks that saving a key again keeps one entry, checks that unknown keys get defaults, and then
 * checks the classes the bundle contributes to extension points. The second test saves the
 * ring-my-phone choice on the incoming-call page and checks that a fresh page shows it. Each test
 * shuts the platform down in finally.
 */
package com.ibm.collaboration.realtime.alertmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * In the packed platform, the alert manager saves an alert's settings to its state area and
 * reads them back; an alert key with no settings gets the defaults under its own key.
 */
public class AlertSettingsPlatformTest {

	/**
	 * Takes the first public method, inherited ones included, with the given name and argument
	 * count. Parameter types are not compared, and primitive arguments arrive boxed and are
	 * unboxed by invoke.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (java.lang.reflect.Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				return m.invoke(target, args);
			}
		}
		// Thrown when no public method has that name and argument count.
		throw new NoSuchMethodException(name);
	}

	@Test
	public void alertSettingsSavedAndReloaded() throws Exception {
		File work = Files.createTempDirectory("alerts").toFile();
		// The temporary directory holds the instance area, which is why the settings file path
		// below lies under it.
		BundleContext context = PlatformStartTest.start(work);
		try {
			Bundle alerts = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.alertmanager");
			// getDefault is looked up on the bundle-loaded class, not on the test's class of the
			// same name.
			Object plugin = alerts.loadClass(AlertManagerPlugin.class.getName()).getMethod("getDefault").invoke(null);
			Class<?> dataClass = alerts.loadClass("com.ibm.rcp.realtime.alerts.AlertSettingsData");
			Object data = dataClass.getConstructor(String.class).newInstance("/test/meeting");
			call(data, "setAlertCorner", "NW");
			// The int is boxed here and unboxed by invoke for the setter.
			call(data, "setAlertDuration", 12);
			call(data, "setAlertWidth", 320);
			call(data, "setAlertHeight", 150);
			call(data, "setAlertTransitionEffect", "fade");
			call(data, "setPlaySound", false);
			call(data, "setFlashWindow", true);
			call(plugin, "saveAlertSettings", data);
			assertTrue(new File(work, "instance/.metadata/.plugins/com.ibm.collaboration.realtime.alertmanager/alertsettings.xml").isFile());

			java.lang.reflect.Method get = plugin.getClass().getMethod("getAlertSettings", String.class);
			Object back = get.invoke(plugin, "/test/meeting");
			assertEquals("NW", call(back, "getAlertCorner"));
			assertEquals(12, call(back, "getAlertDuration"));
			assertEquals(320, call(back, "getAlertWidth"));
			assertEquals(150, call(back, "getAlertHeight"));
			assertEquals("fade", call(back, "getAlertTransitionEffect"));
			assertEquals(false, call(back, "getPlaySound"));
			assertEquals(true, call(back, "getFlashWindow"));

			// saving the key again updates its one entry
			call(data, "setAlertCorner", "SW");
			call(plugin, "saveAlertSettings", data);
			assertEquals("SW", call(get.invoke(plugin, "/test/meeting"), "getAlertCorner"));
			String xml = new String(Files.readAllBytes(new File(work,
					"instance/.metadata/.plugins/com.ibm.collaboration.realtime.alertmanager/alertsettings.xml").toPath()), "UTF-8");
			// Equal first and last positions mean the key attribute occurs only once; both would
			// be -1 if it were absent.
			assertEquals(xml.indexOf("key=\"/test/meeting\""), xml.lastIndexOf("key=\"/test/meeting\""));

			// The cast makes null the single argument; without it, varargs would take null as the
			// whole argument array.
			Object defaults = get.invoke(plugin, (Object) null);
			Object other = get.invoke(plugin, "/test/other");
			assertEquals("/test/other", call(other, "getKey"));
			// The unknown key keeps its own key but takes its corner from the null-key defaults.
			assertEquals(call(defaults, "getAlertCorner"), call(other, "getAlertCorner"));
			assertEquals(ICTAlertWindow.class.getName(), call(other, "getAlertWindowClass"));

			// joined to the host: its pages, its entries of the notification list and its bus listener
			Object registry = alerts.loadClass("org.eclipse.core.runtime.Platform").getMethod("getExtensionRegistry").invoke(null);
			java.lang.reflect.Method elements = registry.getClass().getMethod("getConfigurationElementsFor", String.class);
			StringBuilder classes = new StringBuilder();
			for (String point : new String[] { "org.eclipse.ui.preferencePages", "com.ibm.collaboration.realtime.ui.preferenceList",
					"com.ibm.collaboration.realtime.magiccarpet.messageEventListeners", "com.ibm.collaboration.realtime.annotate.providers" }) {
				for (Object e : (Object[]) elements.invoke(registry, point)) {
					// Each class name is followed by a space, so that a check such as
					// "prefs.AlertVoiceChat " cannot be satisfied by a longer name that only
					// begins with it.
					classes.append(call(e, "getAttribute", "class")).append(' ');
				}
			}
			for (String c : new String[] { "NotificationsPreferences", "prefs.AlertVoiceChat",
					"locationawareness.AlertLocation", "locationawareness.LocationPreferencePage", "AlertManagerEventHandler", "SpellCheckerManager", "SpellingPreferencePage" }) {
				assertTrue(c, classes.indexOf(c + " ") >= 0);
			}
		} finally {
			EclipseStarter.shutdown();
		}
	}

	@Test
	public void ringPhoneChoiceSavedAndShownAgain() throws Exception {
		Display display = Display.getDefault();
		BundleContext context = PlatformStartTest.startSharingSwt(Files.createTempDirectory("ringphone").toFile());
		Shell shell = new Shell(display);
		try {
			Bundle alerts = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.alertmanager");
			Class<?> incomingCall = alerts.loadClass("com.ibm.collaboration.realtime.alertmanager.prefs.AlertOneToOnePhone");
			Object page = incomingCall.getConstructor().newInstance();
			Composite first = new Composite(shell, SWT.NONE);
			// The page builds its controls into a fresh composite, and the check box is found by
			// its label.
			call(page, "createControls", first);
			assertFalse(AlertWindowPlatformTest.button(first, "Ring my phone").getSelection());
			AlertWindowPlatformTest.button(first, "Ring my phone").setSelection(true);
			// saveValues stores the choice and beforeClose ends the page; a second instance must
			// then read the choice back.
			call(page, "saveValues");
			call(page, "beforeClose");

			Object again = incomingCall.getConstructor().newInstance();
			Composite second = new Composite(shell, SWT.NONE);
			call(again, "createControls", second);
			assertTrue(AlertWindowPlatformTest.button(second, "Ring my phone").getSelection());
			call(again, "beforeClose");
		} finally {
			// The shell is disposed before the platform is shut down.
			shell.dispose();
			EclipseStarter.shutdown();
		}
	}
}
