/*
 * Declares an abstract invite that reports a status, a phone number and a version. The INVITE_
 * constants, valued 0 to 6, are the status codes that getStatus results are compared against.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.telephony;

/**
 * Base class for telephony invites and their status codes
 *
 */
public abstract class TelephonyInvite {
	public static final int INVITE_DECLINED=0;
	public static final int INVITE_ACCEPTED=1;
	public static final int INVITE_NO_RESPONSE=2;
	public static final int INVITE_ERROR=3;
	public static final int INVITE_PENDING=4;
	public static final int INVITE_TERMINATED=5;
	public static final int INVITE_BUSY=6;
	
	public abstract int getStatus();
	public abstract String getPhoneNumber();
	public abstract String getVersion();
}
