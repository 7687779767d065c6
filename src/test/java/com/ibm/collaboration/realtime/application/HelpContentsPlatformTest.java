package com.ibm.collaboration.realtime.application;

import static org.junit.Assert.assertTrue;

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
 * P1-16 in the packed platform: the tray's Help Contents opens its help window, a browser (WebKitGTK) on the
 * help server's address that the help system's base gives (the platform shares this test's display).
 */
public class HelpContentsPlatformTest {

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
		BundleContext context = PlatformStartTest.startSharingSwt(Files.createTempDirectory("help").toFile());
		Shell help = null;
		try {
			Bundle application = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.application");
			help = (Shell) application.loadClass("com.ibm.collaboration.realtime.application.actions.HelpContentsAction")
					.getMethod("getShell").invoke(null);
			assertTrue(help.isVisible());
			Browser browser = browser(help);
			for (long end = System.currentTimeMillis() + 5000; browser.getUrl().isEmpty() && System.currentTimeMillis() < end;) {
				if (!display.readAndDispatch()) {
					Thread.sleep(10);
				}
			}
			assertTrue(browser.getUrl(), browser.getUrl().matches("http://localhost:-?\\d+/help/index.jsp"));
		} finally {
			if (help != null) {
				help.dispose();
			}
			EclipseStarter.shutdown();
		}
	}
}
