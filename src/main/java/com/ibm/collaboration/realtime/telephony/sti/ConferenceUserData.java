/*
 * Carries what is needed to dial one user into a conference: conference id, user id, dial-out
 * address URI, and moderator and external flags; it is the data argument of
 * ConferenceService.dialUser.
 */
package com.ibm.collaboration.realtime.telephony.sti;

public class ConferenceUserData {

	private String _conferenceId;
	private String _userId;
	private String _dialoutAddressUri;
	private boolean _moderator;
	private boolean _externalUser;

	public String getConferenceId() {
		return _conferenceId;
	}

	public void setConferenceId(String conferenceId) {
		this._conferenceId = conferenceId;
	}

	public String getUserId() {
		return _userId;
	}

	public void setUserId(String userId) {
		this._userId = userId;
	}

	public String getDialoutAddressUri() {
		return _dialoutAddressUri;
	}

	public void setDaloutAddressUri(String dialoutAddressUri) {
		this._dialoutAddressUri = dialoutAddressUri;
	}

	public boolean isModerator() {
		return _moderator;
	}

	public void setModerator(boolean moderator) {
		this._moderator = moderator;
	}

	public boolean isExternalUser() {
		return _externalUser;
	}

	public void setExternalUser(boolean externalUser) {
		this._externalUser = externalUser;
	}

	/**
	 * Puts each of the five fields inside brackets followed by a comma, so a moderator who is not
	 * external prints as ConferenceUserData [c1,u1,addr,true,false,].
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ConferenceUserData [");
		sb.append(_conferenceId).append(',');
		sb.append(_userId).append(',');
		sb.append(_dialoutAddressUri).append(',');
		sb.append(_moderator).append(',');
		sb.append(_externalUser).append(',');
		sb.append(']');
		return sb.toString();
	}
}
