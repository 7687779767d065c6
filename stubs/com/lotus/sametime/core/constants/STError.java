/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.constants;

/** Reason codes of the in-process community and their texts. */
public class STError {

	public static final int ST_OK = 0;

	/** wrong user name, password or token */
	public static final int ST_AUTH_FAILED = 0x80000211;

	/** the user asked to log out */
	public static final int ST_USER_LOGGED_OUT = 0x80000212;

	/** the partner is not logged in */
	public static final int ST_USER_NOT_ONLINE = 0x80000213;

	/** the service (server application, place) is not there */
	public static final int ST_SERVICE_NOT_FOUND = 0x80000214;

	/** the partner declined or closed */
	public static final int ST_DECLINED = 0x80000215;

	private STError() {
	}

	public static String getMessageString(int reason) {
		switch (reason) {
		case ST_OK:
			return "OK"; //$NON-NLS-1$
		case ST_AUTH_FAILED:
			return "Incorrect user name, password or token"; //$NON-NLS-1$
		case ST_USER_LOGGED_OUT:
			return "Logged out"; //$NON-NLS-1$
		case ST_USER_NOT_ONLINE:
			return "The user is not online"; //$NON-NLS-1$
		case ST_SERVICE_NOT_FOUND:
			return "The service is not available"; //$NON-NLS-1$
		case ST_DECLINED:
			return "Declined"; //$NON-NLS-1$
		default:
			return "Error 0x" + Integer.toHexString(reason); //$NON-NLS-1$
		}
	}
}
