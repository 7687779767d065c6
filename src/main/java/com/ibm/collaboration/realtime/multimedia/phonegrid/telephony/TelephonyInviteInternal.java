package com.ibm.collaboration.realtime.multimedia.phonegrid.telephony;

/**
 * A telephony invite as the mixer answered it: its status, the number reached and the version
 * of the session it went through.
 */
public class TelephonyInviteInternal extends TelephonyInvite {
	/**
	 * Pending until the mixer's answer sets a status.
	 */
	private int status = INVITE_PENDING;
	private String phoneNumber;
	private String version;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
