/*
 * Stand-in for the client platform's bundle life-cycle control: starts the bundles of an
 * application when it starts and stops them when it ends. Here the bundles of an application are
 * those whose symbolic name shares the first four segments of the application id
 * ("com.ibm.collaboration.realtime...").
 */
package com.ibm.rcp.lifecycle.application;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

public class BundleControl {

	private static final Logger logger = Logger.getLogger(BundleControl.class.getName());

	private final String prefix;

	private final List<Bundle> started = new ArrayList<Bundle>();

	public BundleControl(String applicationId) {
		String[] parts = applicationId.split("\\."); //$NON-NLS-1$
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < Math.min(4, parts.length); i++) {
			b.append(parts[i]).append('.');
		}
		prefix = b.toString();
	}

	/**
	 * Start the application's bundles that are resolved but not active.
	 */
	public void start() {
		Bundle self = FrameworkUtil.getBundle(BundleControl.class);
		BundleContext context = self == null ? null : self.getBundleContext();
		if (context == null || !Platform.isRunning()) {
			return;
		}
		for (Bundle b : context.getBundles()) {
			if (b.getSymbolicName() != null && b.getSymbolicName().startsWith(prefix)
					&& b.getState() == Bundle.RESOLVED && b.getHeaders().get("Fragment-Host") == null) { //$NON-NLS-1$
				try {
					b.start(Bundle.START_TRANSIENT);
					started.add(b);
				} catch (BundleException e) {
					logger.log(Level.WARNING, b.getSymbolicName(), e);
				}
			}
		}
	}

	/**
	 * Stop the bundles started here.
	 */
	public void stop() {
		for (Bundle b : started) {
			try {
				b.stop(Bundle.STOP_TRANSIENT);
			} catch (BundleException e) {
				logger.log(Level.WARNING, b.getSymbolicName(), e);
			}
		}
		started.clear();
	}
}
