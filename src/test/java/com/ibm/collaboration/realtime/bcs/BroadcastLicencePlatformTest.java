/*
 * Starts the platform once and walks the broadcast bundle through several layers by reflection,
 * since its classes come from bundle class loaders. It checks the login bundle's default
 * community, then the broadcast bundle's registry entries and extension point. Next it sets the
 * advanced server name in the preference store and calls handleLogIn twice, reading each error
 * from a proxy listener through a queue. It then logs a test user in, stores a filter rule,
 * empties the filter store and reloads communities to get the rule back. Last, it points a
 * group-service client at a local server returning a fixed SOAP reply.
 */
package com.ibm.collaboration.realtime.bcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * In the packed platform: the default community exists before the log-in; the broadcast bundle is joined to the host (preference pages, view,
 * tray actions, applications extension point, event-broker listener), and its log-in stops at the
 * advanced server's checks: no server host set, then no licence (there is no licence service); below them the community
 * loading reads the user's stored filter rules; its group-service client reads a community list over SOAP.
 */
public class BroadcastLicencePlatformTest {

	/**
	 * This is the same lookup as in the other platform tests: the first public method with
	 * matching name and argument count, with parameter types not compared.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (java.lang.reflect.Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void logInStopsWithoutHostThenWithoutLicence() throws Exception {
		BundleContext context = PlatformStartTest.start(Files.createTempDirectory("bcs").toFile());
		try {
			// the Broadcast Communities view restored at the start asks for the default community before the log-in: the
			// log-in bundle's start has made the community of its settings
			Bundle login = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.login");
			// Called statically through the login bundle's class; the host comes from the
			// community that bundle's start created.
			Object community = login.loadClass("com.ibm.collaboration.realtime.im.community.CommunityUtil").getMethod("getDefaultCommunity").invoke(null);
			assertEquals("localhost", call(community, "getHost"));
			Bundle bcs = PlatformStartTest.startBundle(context, BroadcastSuitePlugIn.PLUGIN_ID);
			Object registry = bcs.loadClass("org.eclipse.core.runtime.Platform").getMethod("getExtensionRegistry").invoke(null);
			StringBuilder joined = new StringBuilder();
			for (String point : new String[] { "org.eclipse.ui.preferencePages", "org.eclipse.ui.views", "org.eclipse.ui.actionSets",
					"com.ibm.collaboration.realtime.magiccarpet.messageEventListeners" }) {
				for (Object e : (Object[]) call(registry, "getConfigurationElementsFor", point)) {
					// Both the class and the id attribute are collected, so an expected entry may
					// match either one.
					joined.append(call(e, "getAttribute", "class")).append(' ').append(call(e, "getAttribute", "id")).append(' ');
				}
			}
			for (String entry : new String[] { "preferencepages.MainPreferencePage", "preferencepages.AdvancedServerPage",
					"recentbroadcast.RecentBroadcastView", "ui.BCSMiniApp", "bcs.actionSet", "pubsub.PubSubBroker" }) {
				assertTrue(entry, joined.indexOf(entry) >= 0);
			}
			assertTrue(call(registry, "getExtensionPoint", BroadcastSuitePlugIn.APPLICATIONS_EXTENSION_POINT) != null);

			Object plugin = bcs.loadClass(BroadcastSuitePlugIn.class.getName()).getMethod("getDefault").invoke(null);
			// A blocking queue hands over an error code that may come from another thread. poll
			// waits up to 5 seconds and returns null if nothing came, which fails the comparison.
			final LinkedBlockingQueue<Integer> errors = new LinkedBlockingQueue<Integer>();
			Class<?> listenerType = bcs.loadClass(IBroadcastSuitePlugInListener.class.getName());
			// The proxy implements the listener interface as loaded by the bundle, which is the
			// type addListener takes. Only errorConnecting calls are recorded, and every call
			// returns null.
			Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] { listenerType }, (p, m, a) -> {
				if (m.getName().equals("errorConnecting")) {
					errors.add((Integer) a[0]);
				}
				return null;
			});
			// It is invoked with a null target, which works only for a static method;
			// getErrorState below is called the same way.
			plugin.getClass().getMethod("addListener", listenerType).invoke(null, listener);

			Object store = call(plugin, "getPreferenceStore");
			java.lang.reflect.Method setValue = store.getClass().getMethod("setValue", String.class, String.class);
			// An empty server name makes the log-in stop at the host check.
			setValue.invoke(store, "sametimeAdvancedServerName", "");
			call(plugin, "handleLogIn", (Object) null);
			assertEquals(Integer.valueOf(IBroadcastSuitePlugInListener.ERROR_NO_HOST), errors.poll(5, TimeUnit.SECONDS));

			setValue.invoke(store, "sametimeAdvancedServerName", "localhost");
			call(plugin, "handleLogIn", (Object) null);
			assertEquals(Integer.valueOf(IBroadcastSuitePlugInListener.ERROR_NO_LICENSE), errors.poll(5, TimeUnit.SECONDS));
			assertEquals(3, plugin.getClass().getMethod("getErrorState").invoke(null));
			assertEquals(0, ((java.util.Collection<?>) call(plugin, "getSubscribedCommunitiesList")).size());
			call(plugin, "handleLogOut");

			// below the licence: the community loading names the user, and the filter rules stored under that name come back
			// into a new start's empty store
			System.setProperty("sametime.standin.users", "src/main/launch/users.properties");
			// getCommunity is private, so setAccessible is needed before invoke.
			java.lang.reflect.Method settings = login.loadClass("com.ibm.collaboration.realtime.login.LoginEarlyStartup").getDeclaredMethod("getCommunity");
			settings.setAccessible(true);
			Object alice = settings.invoke(null);
			call(call(alice, "getConfig"), "setUsername", "alice");
			call(alice, "setPassword", "alice1");
			call(alice, "login");
			// Polls up to 100 times at 50 ms, about 5 seconds, for the log-in to finish, then
			// moves on either way.
			for (int i = 0; i < 100 && !(Boolean) call(alice, "isLoggedIn"); i++) {
				Thread.sleep(50);
			}
			java.lang.reflect.Method loadCommunities = plugin.getClass().getDeclaredMethod("loadCommunities");
			loadCommunities.setAccessible(true);
			loadCommunities.invoke(plugin);
			Object view = call(plugin, "getView");
			java.lang.reflect.Field filterStore = view.getClass().getField("filterStore");
			// Adds a rule in memory and writes it out with storeFilterXML, then swaps in a new
			// empty store. The reload below can therefore only find the rule by reading it back
			// from storage.
			call(filterStore.get(view), "addFilter", "skilltap", "sales");
			call(view, "storeFilterXML");
			filterStore.set(view, filterStore.getType().getConstructor().newInstance());
			loadCommunities.invoke(plugin);
			// PUBSUB_USERID is a static field that the community loading has set to the logged-in
			// user's name.
			assertEquals("alice", bcs.loadClass("com.ibm.collaboration.realtime.bcs.util.BCSConstants").getField("PUBSUB_USERID").get(null));
			assertTrue(call(filterStore.get(view), "getFilter", "skilltap", "sales") != null);

			// the community list of the advanced server's group service, asked by SOAP (Axis, whose javax.xml.namespace is the JDK's)
			com.sun.net.httpserver.HttpServer soap = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
			// Port 0 again, with the bound port placed in the client's address below.
			soap.createContext("/", exchange -> {
				// The community list travels as escaped text inside the return element, and the
				// assertion below expects the client to unescape &lt;communities/&gt; into
				// <communities/>.
				byte[] answer = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
						+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soapenv:Body><ns1:getCommunityTopicsResponse xmlns:ns1=\"http://services.realtime.ibm.com\">"
						+ "<return xsi:type=\"xsd:string\">&lt;communities/&gt;</return></ns1:getCommunityTopicsResponse></soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
				exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			});
			soap.start();
			try {
				Object client = bcs.loadClass("com.ibm.collaboration.realtime.bcs.groupservice.client.GroupServiceClient")
						.getConstructor(String.class, String.class, String.class, String.class)
						.newInstance("http://127.0.0.1:" + soap.getAddress().getPort() + "/", "alice", null, "token");
				assertEquals("<communities/>", call(client, "getOpenCommunities"));
			} finally {
				// Stopped in finally so the server does not outlive a failed assertion.
				soap.stop(0);
			}
		} finally {
			// The property is cleared before shutdown, so later tests start without the users-file
			// setting.
			System.clearProperty("sametime.standin.users");
			EclipseStarter.shutdown();
		}
	}
}
