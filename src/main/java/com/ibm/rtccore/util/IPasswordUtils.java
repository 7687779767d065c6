package com.ibm.rtccore.util;

/**
 * Keeps passwords by account and name.
 */
public interface IPasswordUtils {

	/**
	 * A password is found again only by the same account and name together.
	 */
	void storePassword(String account, String name, String password);

	/**
	 * @return the password, or null when none is kept
	 */
	String retrievePassword(String account, String name);

	void removePassword(String account, String name);
}
