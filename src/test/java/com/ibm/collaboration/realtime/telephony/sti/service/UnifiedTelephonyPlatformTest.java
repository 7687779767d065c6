package com.ibm.collaboration.realtime.telephony.sti.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * P2-12: in the packed platform, with unified telephony on, the call service provider that the
 * service hub makes from plugin.xml reaches the telephony server (its stand-in, as the program
 * starts it) through the community when the user logs in, and the server's service is available.
 */
public class UnifiedTelephonyPlatformTest {
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return m.invoke(target, args);
		throw new NoSuchMethodException(name);
	}

	private static Bundle bundle(BundleContext context, String id) {
		for (Bundle b : context.getBundles())
			if (id.equals(b.getSymbolicName()))
				return b;
		return null;
	}

	@Test
	public void providerReachesTheTelephonyServerAtLogIn() throws Exception {
		File work = Files.createTempDirectory("sut").toFile();
		System.setProperty("sametime.standin.users", "src/main/launch/users.properties");
		System.setProperty("system.trace.file", new File(work, "trace.log").getPath());
		BundleContext context = PlatformStartTest.start(work);
		Object display = null;
		try {
			Bundle application = bundle(context, "com.ibm.collaboration.realtime.application");
			// the user-interface thread's display, which the client's work queued from other threads goes to
			display = application.loadClass("org.eclipse.swt.widgets.Display").getMethod("getDefault").invoke(null);
			Bundle sti = bundle(context, "com.ibm.collaboration.realtime.telephony.sti");
			Object scope = application.loadClass("org.eclipse.core.runtime.preferences.InstanceScope").getField("INSTANCE").get(null);
			Object prefs = call(scope, "getNode", "com.ibm.collaboration.realtime");
			prefs.getClass().getMethod("putBoolean", String.class, boolean.class).invoke(prefs, "enableSUT", true);
			call(sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn$Startup")
					.getConstructor().newInstance(), "earlyStartup");

			application.loadClass("com.ibm.collaboration.realtime.servicehub.ServiceHub").getMethod("getService", String.class)
					.invoke(null, "com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider");
			Object provider = sti.loadClass(STICallServiceProvider.class.getName()).getMethod("getInstance").invoke(null);
			assertNotNull(provider);

			Method settings = application.loadClass("com.ibm.collaboration.realtime.login.LoginEarlyStartup").getDeclaredMethod("getCommunity");
			settings.setAccessible(true);
			Object community = settings.invoke(null);
			call(call(community, "getConfig"), "setUsername", "alice");
			call(community, "setPassword", "alice1");
			call(community, "login");
			for (int i = 0; i < 200 && !(Boolean) call(provider, "isServiceAvailable"); i++)
				Thread.sleep(50);
			assertEquals(Boolean.TRUE, call(provider, "isServiceAvailable"));
			call(community, "logout");
		} finally {
			try {
				if (display != null)
					call(display, "dispose");
			} catch (java.lang.reflect.InvocationTargetException e) {
				// the client's queued work that needs the workbench, which this test does not start
			}
			System.clearProperty("sametime.standin.users");
			System.clearProperty("system.trace.file");
			EclipseStarter.shutdown();
		}
	}
}
