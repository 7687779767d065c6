package com.ibm.collaboration.realtime.telephony.sut.callhistory;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/** Where the local call history (callhistory.xml) is kept: the state location of its bundle. */
public class CallHistoryStorage {
	/**
	 * Outside a running OSGi platform, or for a class no bundle loaded, the history goes to
	 * "callhistory" under the system temp directory.
	 */
	public static File getStorageFolder() {
		Bundle bundle = FrameworkUtil.getBundle(CallHistoryStorage.class);
		if (bundle != null && Platform.isRunning())
			return Platform.getStateLocation(bundle).toFile();
		return new File(System.getProperty("java.io.tmpdir"), "callhistory"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private CallHistoryStorage() {
	}
}
