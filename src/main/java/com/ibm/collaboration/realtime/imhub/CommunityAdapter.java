package com.ibm.collaboration.realtime.imhub;

/**
 * The contact list's view of the communities: whether telephony is allowed, as the telephony
 * part tells it when the policy changes (the contact list's call actions show by it).
 */
public class CommunityAdapter {

	/**
	 * Volatile so that the UI thread sees the telephony side's last value without locking. It is
	 * false until set.
	 */
	private static volatile boolean allowTelephony;

	private CommunityAdapter() {
	}

	public static void setAllowTelephony(boolean allow) {
		allowTelephony = allow;
	}

	public static boolean isAllowTelephony() {
		return allowTelephony;
	}
}
