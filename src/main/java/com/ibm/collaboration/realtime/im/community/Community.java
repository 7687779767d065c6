package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.RtcSession;

/**
 * A community: a server the user logs in to, as the user.
 */
public interface Community {

	/**
	 * The key that events and the CommunityUtil lookups use.
	 */
	String getId();

	/**
	 * May be null; host lookups compare it ignoring case.
	 */
	String getHost();

	/**
	 * @return the user's id in the community once logged in, else the user name
	 */
	String getUserId();

	boolean isLoggedIn();

	boolean isLoggingIn();

	/**
	 * @return the session with the server, or null when not logged in
	 */
	RtcSession getRtcSession();

	/**
	 * @return the session's service of that type, or null
	 */
	Object getService(String type);

	void addListener(CommunityListener listener);

	void removeListener(CommunityListener listener);
}
