package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

/**
 * The community as the client's own parts use it: its settings, log-in data and the user's status.
 */
public interface CommunityInternal extends Community {

	CommunityConfig getConfig();

	/**
	 * Compared ignoring case by CommunityProviderIdFilter.
	 */
	String getProviderId();

	String getAlias();

	/**
	 * @return the alias with the user id, as "alias (user id)"
	 */
	String getAliasWithUserId();

	/**
	 * The configured user name; getUserId gives the server's id once logged in.
	 */
	String getUsername();

	String getPassword();

	/**
	 * Set the password to log in with (kept until the community logs in).
	 */
	void setPassword(String password);

	/**
	 * Set a token to log in with instead of the password.
	 */
	void setLoginToken(String token, String tokenType);

	String getLoginToken();

	String getLoginTokenType();

	String getServerCommunityId();

	String getServerVersion();

	/**
	 * @return the user's status in this community ("offline" when not logged in)
	 */
	String getStatus();

	void setStatus(String status);

	/**
	 * setGlobalStatus records the message among the recent ones before calling this on each
	 * logged-in community.
	 */
	void setStatus(String status, String statusMessage);

	/**
	 * Append an extension to the user's status message (such as a location).
	 */
	void setStatusExtension(String extension);

	void setLocation(Location location);

	/**
	 * Log in to the community with its settings.
	 */
	void login();

	void logout();
}
