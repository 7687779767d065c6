package com.ibm.collaboration.realtime;

/**
 * A session with a community server through one protocol: sign-in, the user's own presence
 * ({@link Self}) and the services (presence, meetings, notifications).
 */
public interface RtcSession {

	Self getSelf();

	void signIn();

	void signOut();

	boolean isSignedIn();

	/**
	 * SigninEvent.isReconnecting tells listeners whether the session will sign in again by itself.
	 */
	void setAutoReSignin(boolean autoReSignin);

	/**
	 * The sign-in data the session was created with by its factory.
	 */
	SigninInfo getSigninInfo();

	void addSigninListener(SigninListener listener);

	void removeSigninListener(SigninListener listener);

	void addServiceListener(ServiceListener listener);

	void removeServiceListener(ServiceListener listener);

	Service getPresenceService();

	/**
	 * @return the meeting service, or null while not signed in
	 */
	Service getMeetingService();

	Service getNotificationService();

	/**
	 * @return the protocol's own session object
	 */
	Object getProtocolSession();

	/**
	 * Free the session and its services.
	 */
	void release();
}
