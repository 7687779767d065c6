/*
 * Routes community events for the community held by CommunityAdapter into BroadcastSuitePlugIn's
 * login and logout handling, and passes connection status on to registered listeners. A lifecycle
 * event that carries a token either refreshes the HTTP token or starts a login. A login event logs
 * in with a token, waits for one, or, when tokens are off, logs in with a null token once a user
 * id is known. A logout event calls handleLogOut and then CommunityAdapter.loggedOut. The status
 * listener list is static, so every instance shares it.
 */
package com.ibm.collaboration.realtime.bcs;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.rtc.web.utils.HTTPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BCSCommunityListener implements CommunityListener {

	/**
	 * Shared by all instances and not checked for duplicates: a listener added twice is called
	 * twice per status change, and one remove call takes away only its first entry.
	 */
	private static List<SametimeStatusListener> sametimeStatusListeners = new ArrayList<SametimeStatusListener>();

	/**
	 * Created on the first token-less login and reused after that, so every later login passes the
	 * same callback object to CommunityAdapter.hasUserName.
	 */
	private CommunityAdapterUserIdListener listener = null;

	private static Logger logger = Logger.getLogger(BCSCommunityListener.class
			.getName());

	/**
	 * Read once, when the instance is constructed, so a later change to the preference does not
	 * affect an existing listener.
	 */
	private boolean useTokens = BroadcastSuitePlugIn.getDefault()
			.getPluginPreferences().getBoolean("useTokens");

	/**
	 * Handles login token updates for this community.
	 */
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {

		// The level check keeps the argument array from being built when FINEST logging is off.
		if(logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "Trace entering method: handleCommunityLifecycleEvent(bcs)");
			logger.log(Level.FINEST, "handleCommunityLifecycleEvent(bcs): useTokens[{0}], eventType[{1}], eventCommunityId[{2}]", new Object[] {
					useTokens, event.getType(), event.getCommunityId() });
		}
		
		// event type 5 carries a login token
		if (useTokens && (event.getType() == 5)
				&& event.getCommunityId().equals(
						CommunityAdapter.getCommunity().getId())) {

			// Reached only when tokens are on and the event is for the current community; any
			// other lifecycle event only produces the trace logs.
			String token = event.getLoginToken();

			// if already past start up and logged in, the token has only been refreshed
			if (!BroadcastSuitePlugIn.firstTimeSinceStartUp
					&& BroadcastSuitePlugIn.isLoggedIn()) {
				if(logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "handleCommunityLifecycleEvent(bcs): login token updated");
				}
				// Only the stored token is replaced here, and no new login is fired; the else
				// branch covers the first event after start-up and the not-logged-in case.
				HTTPUtils.updateSametimeToken(token);	
			} else {
				// otherwise, fire the login event
				if(logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "handleCommunityLifecycleEvent(bcs): firing login");
				}
				BroadcastSuitePlugIn.getDefault().handleLogIn(token);
			}
		}

		logger.log(Level.FINEST, "Trace exiting method: handleCommunityLifecycleEvent(bcs)");

	}

	/**
	 * Service events are ignored.
	 */
	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
	}

	/**
	 * Called when connection status changes.
	 * 
	 * @category CommunityListener
	 */
	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
		// A null status is skipped, so listeners never receive null.
		if (event.getStatus() != null) {
			for (SametimeStatusListener listener : sametimeStatusListeners) {
				listener.handleStatusChange(event.getStatus());
			}
		}
	}

	/**
	 * Logs in and out.
	 * 
	 * @category CommunityListener
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		
		logger.log(Level.FINEST, "Trace entering method: handleCommunityLoginEvent(bcs)");
		if (event.getCommunityId().equals(
				CommunityAdapter.getCommunity().getId())) {
			// event type 1 is a login, type 2 a logout
			if (1 == event.getType()) {

				// If the community has no token yet, the plug-in is told to wait; a later type 5
				// lifecycle event that carries the token can then reach handleLogIn in the method
				// above.
				if (useTokens) {
					String token = CommunityAdapter.getCommunity()
							.getLoginToken();
					if (token == null) {
						if(logger.isLoggable(Level.FINEST)) {
							logger.log(Level.FINEST, "handleCommunityLoginEvent(bcs): notify listeners waiting for token");
						}
						BroadcastSuitePlugIn.getDefault().handleWaitingForToken();
					} else {
						if(logger.isLoggable(Level.FINEST)) {
							logger.log(Level.FINEST, "handleCommunityLoginEvent(bsc): fire login event via token");
						}
						BroadcastSuitePlugIn.getDefault().handleLogIn(token);
					}
				} else {
					if (listener == null) {
						// The callback logs in only if the community still reports being logged in
						// when the user id arrives.
						listener = new CommunityAdapterUserIdListener() {
							@Override
							public void userIdAvailable() {
								boolean loggedIn = CommunityAdapter
										.getCommunity().isLoggedIn();
								if(logger.isLoggable(Level.FINEST)) {
									logger.log(Level.FINEST, "handleCommunityLoginEvent(bcs): userIdAvailable firing login event = " + loggedIn);
								}
								if (loggedIn) {
									BroadcastSuitePlugIn.getDefault()
											.handleLogIn(null);
								}

							}
						};
					}
					// A true result logs in at once with a null token; otherwise the login is left
					// to the callback.
					if(CommunityAdapter.hasUserName(listener)) {
						logger.log(Level.FINEST, "handleCommunityLoginEvent(bcs): hasUserName firing login event");
						BroadcastSuitePlugIn.getDefault().handleLogIn(null);
					}
				}
			} else if (2 == event.getType()) {
				logger.log(Level.FINEST, "handleCommunityLoginEvent(bcs): firing logout event");
				// The plug-in handles the logout before CommunityAdapter is marked as logged out.
				BroadcastSuitePlugIn.getDefault().handleLogOut();
				CommunityAdapter.loggedOut();
			}
		}
		
		logger.log(Level.FINEST, "Trace exiting method: handleCommunityLoginEvent(bcs)");
	}

	public static void addSametimeStatusListener(
			SametimeStatusListener sametimeStatusListener) {
		sametimeStatusListeners.add(sametimeStatusListener);
	}

	public static void removeSametimeStatusListener(
			SametimeStatusListener sametimeStatusListener) {
		sametimeStatusListeners.remove(sametimeStatusListener);
	}

}
