/*
 * Holds the details needed to sign in to Sametime, adding a password kept as a char array to the
 * base sign-in information.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.SigninInfo;

/**
 * User information needed for login to Sametime
 */
public class STSigninInfo extends SigninInfo {

	private char[] password;

	public STSigninInfo() {
		super("Sametime");
	}

	public void setPassword(char[] password) {
		this.password = password;
	}
	char[] getPassword() {
		return password;
	}
	/**
	 * An empty array counts as no password, the same as null.
	 */
	public boolean containsPassword() {
		return (null != password) && password.length > 0;
	}
}
