/* Stand-in for the client platform's com.ibm.rcp.internal.util.BundleManager (outside code that cannot be had): finds and starts bundles of the running framework by symbolic name. */
package com.ibm.rcp.internal.util;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

public class BundleManager {

	/** The bundle of that symbolic name, or null (also outside a framework). */
	public static Bundle getBundle(String symbolicName) {
		Bundle self = FrameworkUtil.getBundle(BundleManager.class);
		BundleContext context = self != null ? self.getBundleContext() : null;
		if (context != null) {
			for (Bundle b : context.getBundles()) {
				if (symbolicName.equals(b.getSymbolicName())) {
					return b;
				}
			}
		}
		return null;
	}

	public static void start(String symbolicName) throws BundleException {
		Bundle b = getBundle(symbolicName);
		if (b == null) {
			throw new BundleException("No bundle " + symbolicName);
		}
		b.start(Bundle.START_TRANSIENT);
	}
}
