package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.Platform;

/**
 * Log-in helpers: the community of a server, whether the client starts without its user interface,
 * and the listeners told when the user first asks for it.
 */
public class LoginUtil {

	/**
	 * Copy-on-write, so listeners may add or remove themselves during showSametimeUI without
	 * disturbing the loop.
	 */
	private static final List<SametimeActivityListener> activityListeners = new CopyOnWriteArrayList<SametimeActivityListener>();

	private LoginUtil() {
	}

	/**
	 * @return true when the client runs without its own user interface until asked for it
	 */
	public static boolean isUiDisabled() {
		// False when the platform is not running, so the preference service is only asked while it
		// is available.
		return Platform.isRunning()
				&& Platform.getPreferencesService().getBoolean(LoginActivator.PLUGIN_ID, "disableUI", false, null); //$NON-NLS-1$
	}

	/**
	 * @return the first community of that server host, or null
	 */
	public static CommunityInternal getCommunity(String host) {
		CommunityServiceInternal mgr = CommunityUtil.getCommunityMgr();
		// A missing manager or null host gives no communities, so the result is null.
		CommunityInternal[] communities = mgr == null || host == null ? new CommunityInternal[0]
				: mgr.getCommunitiesByHost(host);
		return communities.length == 0 ? null : communities[0];
	}

	public static void addSametimeActivityListener(SametimeActivityListener listener) {
		activityListeners.add(listener);
	}

	public static void removeSametimeActivityListener(SametimeActivityListener listener) {
		activityListeners.remove(listener);
	}

	/**
	 * The user asked for the client's user interface: the listeners are told.
	 */
	public static void showSametimeUI() {
		// Iterates over a snapshot: listeners added during the loop are told only on the next
		// call.
		for (SametimeActivityListener l : activityListeners) {
			l.showSametimeUI();
		}
	}
}
