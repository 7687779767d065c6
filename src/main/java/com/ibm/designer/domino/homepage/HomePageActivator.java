package com.ibm.designer.domino.homepage;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the designer's home page (its page templates are entries of this bundle).
 */
public class HomePageActivator extends AbstractUIPlugin {

	private static HomePageActivator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only while the bundle runs; getDefault returns null before start and after stop.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers during shutdown no longer get the stopping
		// instance.
		plugin = null;
		super.stop(context);
	}

	public static HomePageActivator getDefault() {
		return plugin;
	}
}
