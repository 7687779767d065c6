/*
 * Exercises the SIP Account preference page by reflection inside a started platform. It turns on
 * first-party SIP and its early start, starts the bundles, runs the two early-start hooks, logs
 * in, and reads the UDP port of the running TelephonyServerStandIn's SIP socket. The page is then
 * filled and registered three times: with that port over UDP, with a free port, and with a free
 * port over UDP. Only the first must reach "registered". After it succeeds, the server's contacts
 * and the stored account are checked, and the phone is unregistered so the next round starts from
 * not-registered.
 */
package com.ibm.collaboration.realtime.telephony.sipphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.call;
import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.spinUntil;

import com.ibm.collaboration.realtime.application.PlatformStartTest;
import com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.Map;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * With the first-party SIP phone on (registered at the program's start), the user fills in the
 * SIP Account page and registers: the account's password is kept, the phone registers with the
 * telephony server stand-in's SIP registrar and the page says so; with a proxy that does not answer the
 * registration fails and the page offers to register again, also where the proxy is a UDP one that never
 * answers (the soft phone's registration times out).
 */
public class FirstPartySipTest {

	/**
	 * Looks only at fields declared by the target's own class and not its superclasses, so a field
	 * declared higher up throws NoSuchFieldException; access is forced because the page's fields
	 * are read directly.
	 */
	private static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	@Test
	public void accountRegistersWithTheRegistrarAndAnUnreachableProxyIsRefused() throws Exception {
		Object display = null;
		try {
			BundleContext context = TypedNumberCallTest.startPlatform("sipphone");
			Bundle prefs = PlatformStartTest.startBundle(context, "org.eclipse.equinox.preferences");
			Object scope = prefs.loadClass("org.eclipse.core.runtime.preferences.InstanceScope").getField("INSTANCE").get(null);
			// Both preferences are written before the SIP phone bundle is started below, so they
			// are already in the instance scope when it starts.
			call(call(scope, "getNode", "com.ibm.collaboration.realtime"), "putBoolean", "enableFirstPartySip", true);
			call(call(scope, "getNode", "com.ibm.collaboration.realtime.telephony.sipphone"), "putBoolean", "earlyStart", true);
			Bundle sip = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.telephony.sipphone");
			Bundle sti = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.telephony.sti");
			Bundle application = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.application");
			display = sip.loadClass("org.eclipse.swt.widgets.Display").getMethod("getDefault").invoke(null);
			// what the workbench's start runs: the telephony server on the log-in community, the SIP phone's start-up
			call(sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn$Startup").getConstructor()
					.newInstance(), "earlyStartup");
			call(sip.loadClass("com.ibm.collaboration.realtime.telephony.sipphone.service.FPCCStartup").getConstructor().newInstance(), "earlyStartup");
			Object community = TypedNumberCallTest.logIn(application);
			Object server = call(sti.loadClass("com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn"), "getRunning");
			// The registrar is the local port of the server's "sip" DatagramSocket, and the first
			// proxy below is built from it; the test passes only if the phone reaches this socket.
			int registrar = ((DatagramSocket) field(server, "sip")).getLocalPort();

			Class<?> pageType = sip.loadClass("com.ibm.collaboration.realtime.telephony.sipphone.preferences.FirstPartySIPServicePreferencePage");
			Object page = pageType.getConstructor().newInstance();
			// The page is initialised with a null workbench; createControl then builds its widgets
			// on a plain Shell of the default display.
			pageType.getMethod("init", sip.loadClass("org.eclipse.ui.IWorkbench")).invoke(page, (Object) null);
			Object shell = sip.loadClass("org.eclipse.swt.widgets.Shell").getConstructor(display.getClass()).newInstance(display);
			call(page, "createControl", shell);
			Class<?> messages = sip.loadClass("com.ibm.collaboration.realtime.telephony.sipphone.strings.Messages");
			final Object status = field(page, "_textRegistrationStatus");
			Object register = field(page, "_buttonRegister");
			String udp = ";transport=UDP"; //$NON-NLS-1$
			// Three rounds in a fixed order: the registrar over UDP, which answers; a TCP-style
			// address on a port that nothing was bound to a moment ago; and the same over UDP,
			// where the wait is up to the soft phone's registration timeout.
			for (String proxy : new String[] { "localhost:" + registrar + udp, "localhost:" + unusedPort(), "localhost:" + unusedPort() + udp }) {
				// Success is expected only when the text is exactly the first proxy; both other
				// rounds must end in notRegistered.
				boolean registers = proxy.equals("localhost:" + registrar + udp);
				call(field(page, "_checkBox"), "setSelection", true);
				call(field(page, "_textboxProxyServer"), "setText", proxy);
				call(field(page, "_textboxDomainAddress"), "setText", "localhost");
				call(field(page, "_textboxDisplayName"), "setText", "alice");
				call(field(page, "_textboxAuthName"), "setText", "alice");
				call(field(page, "_textboxPassword"), "setText", "alice1");
				call(field(page, "_checkboxPassword"), "setSelection", true);
				Object event = sip.loadClass("org.eclipse.swt.widgets.Event").getConstructor().newInstance();
				// Event type 13 is SWT.Selection, so this runs the Register button's listeners as
				// a click would.
				call(register, "notifyListeners", 13, event);
				// Read before any display spin, so the page must show "registering" as soon as the
				// listener returns.
				assertEquals(messages.getField("registering").get(null), call(status, "getText"));
				final String expected = (String) messages.getField(registers ? "registered" : "notRegistered").get(null);
				// The 30000 ms spin has to cover the UDP round, where the proxy never answers and
				// only the soft phone's own timeout ends the registration.
				assertTrue(call(status, "getText") + " for " + proxy,
						spinUntil(display, 30000, () -> expected.equals(call(status, "getText"))));
				// After a failed round the Register button must be enabled again; after a success
				// this check passes without reading the button.
				assertTrue("register again after " + proxy, registers || (Boolean) call(register, "isEnabled"));
				if (registers) {
					// The server keys its contacts by the address of record built from the auth
					// name and domain, here sip:alice@localhost.
					assertTrue(String.valueOf(field(server, "contacts")), ((Map<?, ?>) field(server, "contacts")).containsKey("sip:alice@localhost"));
					// the password was kept in the platform's accounts, as the SIP phone's account
					Object account = sip.loadClass("com.ibm.rcp.accounts.AccountsManager").getMethod("getAllAccounts")
							.invoke(call(sip.loadClass("com.ibm.rcp.accounts.AccountsManagerFactory"), "getAccountsManager"));
					// Only the first account is read, and its simple class name must be
					// SIPAccount.
					assertEquals("SIPAccount", ((java.util.List<?>) account).get(0).getClass().getSimpleName());
					// unregistered, so the next try starts again
					call(sip.loadClass("com.ibm.collaboration.realtime.telephony.sipphone.service.FirstPartySIPCallServiceAdapter")
							.getConstructors()[0].newInstance(field(page, "_prefStorage")), "unregister");
					// The next round starts only when both the server has dropped the contact and
					// the page shows notRegistered; the wait is up to 5000 ms.
					assertTrue(spinUntil(display, 5000, () -> !((Map<?, ?>) field(server, "contacts")).containsKey("sip:alice@localhost")
							&& messages.getField("notRegistered").get(null).equals(call(status, "getText"))));
				}
			}
			call(community, "logout");
		} finally {
			// The display is still null if startup failed before it was fetched; otherwise every
			// shell is disposed before the framework shuts down.
			if (display != null)
				for (Object shell : (Object[]) call(display, "getShells"))
					call(shell, "dispose");
			org.eclipse.core.runtime.adaptor.EclipseStarter.shutdown();
		}
	}

	/**
	 * Binding port 0 lets the system pick a free UDP port, and try-with-resources closes the
	 * socket before the number is returned, so nothing is bound there when the page uses it.
	 */
	private static int unusedPort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0)) {
			return s.getLocalPort();
		}
	}
}
