package com.ibm.collaboration.realtime.im.community;

/**
 * A community was status changed (1).
 */
public class CommunityStatusEvent {

	private final String communityId;

	private final int type;

	private final String status;

	/**
	 * The status is stored as given, unchecked against the values listed on getStatus.
	 */
	public CommunityStatusEvent(String communityId, int type, String status) {
		this.communityId = communityId;
		this.type = type;
		this.status = status;
	}

	/**
	 * @return the community's new status ("active", "away", "busy", "inMeeting", ...)
	 */
	public String getStatus() {
		return status;
	}

	public String getCommunityId() {
		return communityId;
	}

	public int getType() {
		return type;
	}
}
