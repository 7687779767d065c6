package com.ibm.collaboration.realtime;

/**
 * Told when a session signs in or out.
 */
public interface SigninListener {

	void signedIn(SigninEvent event);

	/**
	 * SigninEvent.isReconnecting tells whether the session will sign in again by itself.
	 */
	void signedOut(SigninEvent event);
}
