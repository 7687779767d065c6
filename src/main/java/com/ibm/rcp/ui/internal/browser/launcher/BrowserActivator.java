/*
 * Bundle activator that on start caches itself and the bundle context in static fields,
 * initializes BrowserUtil and creates the BrowserLauncherImpl singleton, and on stop clears them.
 * getSwitcherService looks up the SwitcherService lazily from the cached context and caches the
 * result. It returns null before start or after stop, and a failed lookup is logged and tried
 * again on the next call.
 */
package com.ibm.rcp.ui.internal.browser.launcher;

import com.ibm.rcp.ui.launcher.SwitcherService;

import java.util.logging.Level;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * <p>
 * The plugin bundle activator
 * </p>
 */
public class BrowserActivator extends AbstractUIPlugin {

	/**
	 * The constructor.
	 */
	public BrowserActivator() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Kept for the lazy service lookup in getSwitcherService.
		cachedContext = context;
		
		BrowserUtil.init();
		//create the launcher instance early
		BrowserLauncherImpl.getInstance();
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
		cachedContext = null;
		// Cleared so that a restarted bundle looks the service up again.
		switcherService = null;
	}

	public static BrowserActivator getDefault() {
		return plugin;
	}

	public SwitcherService getSwitcherService() {
		if (null == switcherService && null != cachedContext) {
			// Any exception during lookup is logged and leaves the field null, so the next call
			// retries.
			try {
				switcherService = (SwitcherService) cachedContext
						.getService(cachedContext
								.getServiceReference(SwitcherService.class
										.getName()));
			} catch (Exception ex) {
				BrowserLogging
						.logp(Level.SEVERE,
								_packageName,
								_clazzName,
								"getSwitcherService", BrowserAppNLS.browserApp_Error_LaunchEmbeddedBrowser, //$NON-NLS-1$
								ex, new String[]{""});
			}
		}
		return switcherService;
	}

	/**
	 * Set by the constructor and read through getDefault; null after stop.
	 */
	private static BrowserActivator plugin = null;

	private static SwitcherService switcherService = null;

	private static BundleContext cachedContext = null;

	private static final String _packageName = BrowserActivator.class
			.getPackage().getName();

	private static final String _clazzName = BrowserActivator.class.getName();
}
