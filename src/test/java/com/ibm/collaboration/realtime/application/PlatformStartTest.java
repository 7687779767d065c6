package com.ibm.collaboration.realtime.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts the packed platform (target/eclipse, written by the packing step before the tests) in this JVM without
 * running an application: every project bundle resolves and starts, the registry holds the application and
 * the extension points that the client core reads, the classes that the bundles register are in them, the service
 * hub serves a registered service, the community of the log-in settings signs a user in, and a second start
 * of the client ends, logging to the instance directory when the launch-log directory is missing, and a mail
 * to a contact runs the mail program the user named.
 */
public class PlatformStartTest {

	/**
	 * Bundles whose activator needs the running workbench. They are only marked for lazy
	 * activation, and checkClasses does not load their own classes, because that load would
	 * activate them.
	 */
	private static final java.util.List<String> NEEDS_WORKBENCH = java.util.Arrays.asList("com.ibm.notes.client", "com.ibm.xsp.rcp",
			"com.ibm.pvc.webcontainer");

	/** Starts the packed platform in this JVM, with its configuration and instance areas under work. */
	public static BundleContext start(File work) throws Exception {
		return start(work, new HashMap<String, String>());
	}

	/** The same, with more framework properties. */
	public static BundleContext start(File work, Map<String, String> more) throws Exception {
		// Resolved against the working directory, so the tests must run from the project root
		// after the platform has been packed.
		File eclipse = new File("target/eclipse").getAbsoluteFile();
		Properties ini = new Properties();
		try (InputStream in = new FileInputStream(new File(eclipse, "configuration/config.ini"))) {
			ini.load(in);
		}
		// Copied into a String map because setInitialProperties takes one. Every config.ini entry
		// starts out as a framework property.
		Map<String, String> props = new HashMap<String, String>();
		for (String key : ini.stringPropertyNames()) {
			props.put(key, ini.getProperty(key));
		}
		// Keeps the framework's properties apart from the JVM's system properties, which the test
		// later sets for the client itself.
		props.put("osgi.framework.useSystemProperties", "false");
		props.put("osgi.install.area", eclipse.toURI().toString());
		props.put("osgi.syspath", new File(eclipse, "plugins").getPath());
		// Configuration and instance areas sit under the per-test work directory, so each start
		// begins with empty areas.
		props.put("osgi.configuration.area", new File(work, "configuration").toURI().toString());
		props.put("osgi.instance.area", new File(work, "instance").toURI().toString());
		// The framework starts without launching the product application, and startup returns
		// instead of shutting the framework down.
		props.put("eclipse.ignoreApp", "true");
		props.put("osgi.noShutdown", "true");
		// Put last so that the caller's properties override both config.ini and the settings
		// above.
		props.putAll(more);
		// Must be set before startup, which reads them.
		EclipseStarter.setInitialProperties(props);
		return EclipseStarter.startup(new String[0], null);
	}

	/** The same, the platform sharing this JVM's SWT (and so the test's display). */
	public static BundleContext startSharingSwt(File work) throws Exception {
		Map<String, String> shareSwt = new HashMap<String, String>();
		// Loads SWT from the test's class path, so the platform and the test share one set of SWT
		// classes and one Display.
		shareSwt.put("osgi.parentClassloader", "app");
		shareSwt.put("org.osgi.framework.bootdelegation", "org.eclipse.swt,org.eclipse.swt.*");
		return start(work, shareSwt);
	}

	/** Starts the started platform's bundle of that id and returns it. */
	public static Bundle startBundle(BundleContext context, String id) throws Exception {
		// Takes the first bundle with that symbolic name; throws when none is installed.
		for (Bundle b : context.getBundles()) {
			if (id.equals(b.getSymbolicName())) {
				b.start();
				return b;
			}
		}
		throw new IllegalStateException("no bundle " + id);
	}

	@Test
	public void packedPlatformStartsTheProjectBundlesAndRegistersTheClient() throws Exception {
		File work = Files.createTempDirectory("platform").toFile();
		BundleContext context = start(work);
		try {
			Bundle application = null;
			Bundle launcher = null;
			// Each directory under src/main/bundles is taken as a bundle symbolic name. The
			// directory must exist, since list() returns null otherwise.
			for (String id : new File("src/main/bundles").list()) {
				Bundle bundle = null;
				// If several bundles share the id, the last one listed is kept.
				for (Bundle b : context.getBundles()) {
					if (id.equals(b.getSymbolicName())) {
						bundle = b;
					}
				}
				assertNotNull(id, bundle);
				if (NEEDS_WORKBENCH.contains(id)) {
					// its activator needs the running workbench: the program activates it lazily, from the workbench's startup
					bundle.start(Bundle.START_ACTIVATION_POLICY);
					// Lazy activation leaves the bundle STARTING until one of its classes is
					// loaded.
					assertEquals(id, Bundle.STARTING, bundle.getState());
					continue;
				}
				bundle.start();
				assertEquals(id, Bundle.ACTIVE, bundle.getState());
				// Both bundles are used below, so the loop must find an .application bundle and
				// the browser launcher.
				if (id.endsWith(".application")) {
					application = bundle;
				} else if (id.equals("com.ibm.rcp.ui.browser.launcher")) {
					launcher = bundle;
				}
			}
			// the registry as the client's own code sees it
			Object registry = application.loadClass("org.eclipse.core.runtime.Platform").getMethod("getExtensionRegistry").invoke(null);
			Class<?> type = application.loadClass("org.eclipse.core.runtime.IExtensionRegistry");
			Method extension = type.getMethod("getExtension", String.class);
			Method point = type.getMethod("getExtensionPoint", String.class);
			assertNotNull(extension.invoke(registry, "com.ibm.collaboration.realtime.application.RTCApplication"));
			assertNotNull(application.loadClass(RTCApplication.class.getName()));
			for (String id : new String[] { "com.ibm.collaboration.realtime.application.migrator",
					"com.ibm.collaboration.realtime.core.services", "com.ibm.collaboration.realtime.core.serviceListeners",
					"com.ibm.collaboration.realtime.ui.stbranding", "com.ibm.collaboration.realtime.ui.dialogAction",
					"com.ibm.notes.client.notesInitAdapter", "com.ibm.notes.client.notesSync", "com.ibm.xsp.GlobalResourceProvider" }) {
				assertNotNull(id, point.invoke(registry, id));
			}
			// each class that the project's plugin.xml files name is in the bundle that names it
			Method elementsFor = type.getMethod("getConfigurationElementsFor", String.class);
			for (String id : new String[] { "org.eclipse.ui.startup", "org.eclipse.ui.preferencePages",
					"org.eclipse.ui.actionSets", "com.ibm.collaboration.realtime.core.services", "org.eclipse.ui.views",
					"org.eclipse.ui.editors", "org.eclipse.ui.perspectives", "com.ibm.xsp.GlobalResourceProvider", "com.ibm.xsp.Library" }) {
				// Walks every element of the point, children included. Only elements contributed
				// by project bundles are checked.
				for (Object element : (Object[]) elementsFor.invoke(registry, id)) {
					checkClasses(context, element);
				}
			}
			// the service hub hands out the community service registered in plugin.xml
			Class<?> hub = application.loadClass("com.ibm.collaboration.realtime.servicehub.ServiceHub");
			// getService is static, so it is called with a null target.
			Object communities = hub.getMethod("getService", String.class).invoke(null,
					"com.ibm.collaboration.realtime.im.community.CommunityService");
			assertEquals("com.ibm.collaboration.realtime.im.community.internal.CommunityServiceImpl",
					communities.getClass().getName());
			// the start's log-in: the community of the log-in settings, a user of the shipped users file
			System.setProperty("sametime.standin.users", "src/main/launch/users.properties");
			Method settings = application.loadClass("com.ibm.collaboration.realtime.login.LoginEarlyStartup")
					.getDeclaredMethod("getCommunity");
			settings.setAccessible(true);
			Object community = settings.invoke(null);
			assertEquals("localhost", call(community, "getHost"));
			call(call(community, "getConfig"), "setUsername", "alice");
			call(community, "setPassword", "alice1");
			call(community, "login");
			// Waits at most 100 × 50 ms = 5 s for the asynchronous log-in.
			for (int i = 0; i < 100 && !(Boolean) call(community, "isLoggedIn"); i++) {
				Thread.sleep(50);
			}
			assertEquals(Boolean.TRUE, call(community, "isLoggedIn"));
			call(community, "logout");
			// the browser launcher's home page: the administrator's default until the user stores one
			Class<?> browser = launcher.loadClass("com.ibm.rcp.ui.internal.browser.launcher.BrowserUtil");
			assertEquals("about:blank", browser.getMethod("getHomePage").invoke(null));
			Object prefs = browser.getMethod("getInstancePref").invoke(null);
			// Stored in the instance preferences; it stays set for the rest of this platform
			// start.
			prefs.getClass().getMethod("put", String.class, String.class).invoke(prefs, "USER_DEFINED_HOME_PAGE", "http://127.0.0.1/home");
			assertEquals("http://127.0.0.1/home", browser.getMethod("getHomePage").invoke(null));
			// a second start of the client finds the first one's lock and ends; its launch log falls back to
			// the instance directory when the launch-log directory given does not exist
			File instance = new File(work, "instance");
			// Read by the client's constructor. The first instance created below takes the
			// instance lock; the second finds it, and its run returns 0.
			System.setProperty("osgi.instance.area", instance.toURI().toString());
			// A directory that does not exist, so the launch log has to fall back to the instance
			// directory.
			System.setProperty("ICT.launchLogDir", new File(work, "missing").getPath());
			System.setProperty("skip.vm.check", "true");
			Class<?> rtc = application.loadClass(RTCApplication.class.getName());
			rtc.getConstructor().newInstance();
			Object second = rtc.getConstructor().newInstance();
			assertEquals(Integer.valueOf(0), rtc.getMethod("run", Object.class).invoke(second, new Object[] { new String[0] }));
			assertTrue(new File(instance, "sametimeLaunch.log.0").length() > 0);
			// a mail to a contact runs the mail program the user named, "%s" standing for the recipient
			Bundle ui = null;
			for (Bundle b : context.getBundles()) {
				if ("com.ibm.collaboration.realtime.ui".equals(b.getSymbolicName())) {
					ui = b;
				}
			}
			Object store = call(ui.loadClass("com.ibm.collaboration.realtime.ui.UiPlugin").getMethod("getDefault").invoke(null),
					"getPreferenceStore");
			// Looked up directly because call only passes String arguments.
			store.getClass().getMethod("setValue", String.class, boolean.class).invoke(store, "external.application.use.default.mail", false);
			// touch creates a file named by the recipient, so the test can see that the program
			// ran.
			call(store, "setValue", "external.application.mail", "touch %s");
			File recipient = new File(work, "recipient");
			Object composer = ui.loadClass("com.ibm.collaboration.realtime.ui.MailComposer").getConstructor(String.class).newInstance("");
			call(composer, "setTo", recipient.getPath());
			assertEquals(Boolean.TRUE, call(composer, "invoke"));
			// The mail program runs as a separate process; this waits up to 5 s for the file.
			for (int i = 0; i < 100 && !recipient.exists(); i++) {
				Thread.sleep(50);
			}
			assertTrue(recipient.exists());
		} finally {
			System.clearProperty("sametime.standin.users");
			System.clearProperty("ICT.launchLogDir");
			// Shuts the framework down even when an assertion fails, so later tests can start the
			// platform again.
			EclipseStarter.shutdown();
		}
	}

	/**
	 * Finds the public method of the target's runtime class whose parameters are exactly that many
	 * Strings, then invokes it with the given arguments.
	 */
	private static Object call(Object target, String method, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		return target.getClass().getMethod(method, types).invoke(target, (Object[]) args);
	}

	/**
	 * The class and impl attributes of a registry element of a project bundle, and of its children, name classes
	 * of that bundle that load there.
	 */
	private static void checkClasses(BundleContext context, Object element) throws Exception {
		// The element's type comes from the platform's class loader, so its methods are reached by
		// reflection.
		Class<?> type = element.getClass();
		String contributor = (String) type.getMethod("getNamespaceIdentifier").invoke(element);
		// Elements contributed by bundles outside the project are skipped.
		if (!new File("src/main/bundles", contributor).isDirectory()) {
			return;
		}
		for (String attribute : new String[] { "class", "impl" }) {
			String name = (String) type.getMethod("getAttribute", String.class).invoke(element, attribute);
			if (name != null) {
				for (Bundle b : context.getBundles()) {
					if (contributor.equals(b.getSymbolicName())) {
						// For a workbench bundle, only names it does not contain itself are
						// loaded. Loading one of its own classes would activate it lazily.
						if (b.getEntry(name.replace('.', '/') + ".class") == null || !NEEDS_WORKBENCH.contains(contributor)) {
							b.loadClass(name); // it links there (its own or an imported class): superclass and interfaces load
						}
					}
				}
			}
		}
		// Nested elements, such as a service's children, are checked the same way.
		for (Object child : (Object[]) type.getMethod("getChildren").invoke(element)) {
			checkClasses(context, child);
		}
	}
}
