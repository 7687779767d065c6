/* Stand-in for the client platform's launcher and window switcher (outside code that cannot be had): registers the switcher service. */
package com.ibm.rcp.ui.launcher;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/** Registers the window switcher (WorkbenchSwitcher) as the platform's SwitcherService. */
public class SwitcherActivator implements BundleActivator {

	public void start(BundleContext context) {
		context.registerService(SwitcherService.class.getName(), new WorkbenchSwitcher(), null);
	}

	public void stop(BundleContext context) {
	}
}
