/*
 * Stand-in for the client platform's secure-platform sign-in (the platform account log-in). That
 * sign-in service is not rebuilt here: the platform runs without it, so it is never enabled and
 * its login context has no subject and sends no log-in events.
 */
package com.ibm.rcp.security.auth;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import com.ibm.rcp.security.auth.events.ILoginContextEventListener;
import com.ibm.rcp.security.auth.service.ILoginContextService;

public class SecurePlatform {

	/** The platform's login context: listeners can register, but no log-in ever happens. */
	public static class PlatformLoginContext extends LoginContext implements ILoginContextService {
		private final List<ILoginContextEventListener> listeners = new CopyOnWriteArrayList<ILoginContextEventListener>();

		PlatformLoginContext() throws LoginException {
			super("platform", new Subject(), null, new Configuration() {
				public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
					return new AppConfigurationEntry[0];
				}
			});
		}

		/**
		 * Throws here, where LoginContext would return the Subject given to its constructor; check
		 * isEnabled before calling.
		 */
		public Subject getSubject() {
			throw new IllegalStateException("the secure platform is not enabled"); //$NON-NLS-1$
		}

		public void addListener(ILoginContextEventListener l) {
			listeners.add(l);
		}

		public void removeListener(ILoginContextEventListener l) {
			listeners.remove(l);
		}
	}

	private static PlatformLoginContext context;

	private SecurePlatform() {
	}

	public static boolean isEnabled() {
		return false;
	}

	public static String getConfigurationName() {
		return null;
	}

	public static synchronized PlatformLoginContext getLoginContext() {
		if (context == null) {
			try {
				context = new PlatformLoginContext();
			} catch (LoginException e) {
				throw new IllegalStateException(e);
			}
		}
		return context;
	}
}
