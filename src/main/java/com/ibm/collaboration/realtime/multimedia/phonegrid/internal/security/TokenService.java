package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.token.TokenEvent;
import com.lotus.sametime.token.TokenServiceListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Community tokens for authenticating a client to a mixer: the client asks its community for a
 * token (kept per mixer until invalidated), the mixer validates the token of a caller by logging
 * in with it to the caller's community.
 */
public class TokenService {
	private static final Logger logger = Logger.getLogger(TokenService.class.getPackage().getName());
	private static final long TIMEOUT_SECONDS = 30;

	/**
	 * Mixer id to token, guarded by the class lock. Failed requests are not stored, so the next
	 * getToken asks again.
	 */
	private static final Map<String, String> tokens = new HashMap<String, String>();
	/**
	 * Numbers the validation sessions so each gets its own name; guarded by the class lock.
	 */
	private static int validations = 0;

	private TokenService() {
	}

	/** The token of the user of the default community for that mixer, or null if none is given. */
	public static synchronized String getToken(String mixerID) {
		String token = tokens.get(mixerID);
		if (token == null) {
			// Runs under the class lock, so other callers wait for the community's answer, up to
			// 30 seconds.
			token = generateToken();
			if (token != null) {
				tokens.put(mixerID, token);
			}
		}
		return token;
	}

	public static synchronized void invalidate(String mixerID) {
		tokens.remove(mixerID);
	}

	private static String generateToken() {
		CommunityInternal community = CommunityUtil.getDefaultCommunity();
		if (community == null || community.getRtcSession() == null) {
			return null;
		}
		STSession session = (STSession) community.getRtcSession().getProtocolSession();
		com.lotus.sametime.token.TokenService service = (com.lotus.sametime.token.TokenService) session
				.getCompApi("com.lotus.sametime.token.TokenComp"); //$NON-NLS-1$
		final String[] result = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		TokenServiceListener listener = new TokenServiceListener() {
			public void serviceAvailable(TokenEvent event) {
			}

			public void tokenGenerated(TokenEvent event) {
				result[0] = event.getToken().getTokenString();
				done.countDown();
			}

			public void generateTokenFailed(TokenEvent event) {
				done.countDown();
			}
		};
		// Added before the request so an answer that arrives at once is not missed; removed in
		// finally so listeners do not pile up.
		service.addTokenServiceListener(listener);
		try {
			service.generateToken();
			// On timeout or failure result[0] stays null, and null is returned.
			done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
		} finally {
			service.removeTokenServiceListener(listener);
		}
		return result[0];
	}

	/**
	 * @return true when the community of the default community's host accepts a log-in of userId
	 *         with the token
	 */
	public static boolean validate(String userId, String token) {
		CommunityInternal community = CommunityUtil.getDefaultCommunity();
		if (community == null || token == null) {
			return false;
		}
		STSession session;
		// The same lock as getToken, which keeps the counter consistent.
		synchronized (TokenService.class) {
			try {
				session = new STSession("PhoneGridTokenValidation" + (validations++)); //$NON-NLS-1$
			} catch (Exception e) {
				return false;
			}
		}
		try {
			session.loadComponents(new String[] { "com.lotus.sametime.community.STBase" }); //$NON-NLS-1$
			session.start();
			CommunityService login = (CommunityService) session.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
			final boolean[] valid = new boolean[1];
			final CountDownLatch done = new CountDownLatch(1);
			login.addLoginListener(new LoginListener() {
				public void loggedIn(LoginEvent event) {
					valid[0] = true;
					done.countDown();
				}

				public void loggedOut(LoginEvent event) {
					done.countDown();
				}
			});
			// Logs in to the default community's host. Only loggedIn sets valid; loggedOut ends
			// the wait with false.
			login.loginByToken(community.getHost(), userId, token);
			done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
			if (valid[0]) {
				// Logs out again so the validation log-in does not stay open.
				login.logout();
			}
			return valid[0];
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} finally {
			// Stopped and unloaded on every path, including timeout and interrupt.
			session.stop();
			session.unloadSession();
			if (logger.isLoggable(Level.FINE))
				logger.fine("token of " + userId + " validated"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
