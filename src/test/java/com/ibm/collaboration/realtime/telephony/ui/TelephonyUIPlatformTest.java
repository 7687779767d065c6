package com.ibm.collaboration.realtime.telephony.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The telephony UI in the packed platform: its plug-in starts, the call window's buttons, the tray's
 * call controls and the call validators come from its plugin.xml, and the shared call person action
 * that the name menus and chat windows look up is the telephony one (P2-01, P2-06, P2-15, P2-17).
 */
public class TelephonyUIPlatformTest {

	private static Object call(Object target, String name, Object... args) throws Exception {
		for (java.lang.reflect.Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void pluginRegistersCallWindowTrayAndPersonActions() throws Exception {
		File work = Files.createTempDirectory("telui").toFile();
		BundleContext context = PlatformStartTest.start(work);
		try {
			Bundle ui = null;
			for (Bundle b : context.getBundles()) {
				if ("com.ibm.collaboration.realtime.telephony.ui".equals(b.getSymbolicName())) {
					ui = b;
				}
			}
			ui.start();
			assertEquals(Bundle.ACTIVE, ui.getState());
			Object plugin = ui.loadClass(TelephonyUIPlugin.class.getName()).getMethod("getDefault").invoke(null);
			// what the call handler does once the call service is up
			call(plugin, "initialize");

			// the call window's mute button: contributed to the "call" group, made as its own class
			Object mute = null;
			List<String> ids = new ArrayList<String>();
			for (Object descriptor : (List<?>) call(plugin, "getCallActions")) {
				ids.add((String) call(descriptor, "getId"));
				if (ids.get(ids.size() - 1).endsWith(".toolbar.ToolBarMute")) {
					mute = descriptor;
				}
			}
			assertNotNull(ids.toString(), mute);
			assertEquals("call", call(mute, "getToolbarPath"));
			assertEquals("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarMute",
					call(mute, "getAction", "com.ibm.collaboration.realtime.telephony.ui").getClass().getName());
			assertTrue(ids.contains("com.ibm.collaboration.realtime.telephony.ui.callactions.IncomingCallDeclineOptions"));

			// the tray's call menu: show window, mute, hang up, leave
			List<String> tray = new ArrayList<String>();
			for (Object descriptor : (List<?>) call(plugin, "getTrayCallActions")) {
				tray.add(call(descriptor, "getAction").getClass().getSimpleName());
			}
			assertTrue(tray.toString(), tray.containsAll(java.util.Arrays.asList("DisplayCallWindowTrayCallAction",
					"MuteTrayCallAction", "HangUpTrayCallAction", "LeaveCallTrayCallAction")));

			// the person action behind "Call" in name menus and chat windows
			Object person = ui.loadClass("com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil")
					.getMethod("getPersonAction", String.class)
					.invoke(null, "com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction");
			assertEquals("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction", person.getClass().getName());

			// the validators asked before a call starts
			Object handler = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.validator.CallValidationHandlerImpl")
					.getConstructor().newInstance();
			assertEquals(13, ((List<?>) call(handler, "getCallValidators")).size());
		} finally {
			EclipseStarter.shutdown();
		}
	}
}
