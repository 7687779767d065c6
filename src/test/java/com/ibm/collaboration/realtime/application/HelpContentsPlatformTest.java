/*
 * Sets a jar-scanner property and starts the platform sharing this test's display. It runs the
 * advisor's postStartup, starts the application bundle and takes the help shell from
 * HelpContentsAction. It then waits up to 5 seconds, pumping events, for the browser inside to
 * report an address. It checks the address form and fetches that page over HTTP, expecting 200 and
 * the frame source. In finally the shell is disposed, the platform shut down and the property
 * cleared.
 */
package com.ibm.collaboration.realtime.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * In the packed platform: once the client platform's advisor has started up (and with it the platform's help
 * server), the tray's Help Contents opens its help window, a browser (WebKitGTK) on the help server's address that
 * the help system's base gives, and that server answers with the help's index page (the platform shares this
 * test's display).
 */
public class HelpContentsPlatformTest {

	/**
	 * Searches depth-first and returns the first Browser found under the control, or null.
	 */
	private static Browser browser(Control c) {
		if (c instanceof Browser) {
			return (Browser) c;
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				Browser b = browser(child);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void helpContentsOpensTheHelpWindow() throws Exception {
		Display display = Display.getDefault();
		// The help server's JSP engine looks for tag libraries in this JVM's class path too, which here is the test's:
		// the page runtime's JSF 1.1 jar names a listener there that no help page has (the program's class path has
		// only the launcher).
		System.setProperty("tomcat.util.scan.StandardJarScanFilter.jarsToSkip", "jsf-impl-*.jar");
		BundleContext context = PlatformStartTest.startSharingSwt(Files.createTempDirectory("help").toFile());
		Shell help = null;
		try {
			Bundle rcp = PlatformStartTest.startBundle(context, "com.ibm.rcp");
			Object advisor = rcp.loadClass("com.ibm.rcp.personality.framework.ClientWorkbenchAdvisor").getConstructor().newInstance();
			advisor.getClass().getMethod("postStartup").invoke(advisor);
			Bundle application = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.application");
			help = (Shell) application.loadClass("com.ibm.collaboration.realtime.application.actions.HelpContentsAction")
					.getMethod("getShell").invoke(null);
			assertTrue(help.isVisible());
			Browser browser = browser(help);
			// getUrl stays empty until the browser has its address, and that arrives through
			// events on this thread, so the loop keeps dispatching them.
			for (long end = System.currentTimeMillis() + 5000; browser.getUrl().isEmpty() && System.currentTimeMillis() < end;) {
				if (!display.readAndDispatch()) {
					Thread.sleep(10);
				}
			}
			// \d+ accepts whatever port the help server bound to.
			assertTrue(browser.getUrl(), browser.getUrl().matches("http://localhost:\\d+/help/index.jsp"));
			HttpURLConnection index = (HttpURLConnection) new URL(browser.getUrl()).openConnection();
			assertEquals(200, index.getResponseCode());
			String page = new String(index.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("src='advanced/help.jsp'"));
		} finally {
			if (help != null) {
				help.dispose();
			}
			EclipseStarter.shutdown();
			System.clearProperty("tomcat.util.scan.StandardJarScanFilter.jarsToSkip");
		}
	}
}
