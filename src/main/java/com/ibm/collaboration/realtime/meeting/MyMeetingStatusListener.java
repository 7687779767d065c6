package com.ibm.collaboration.realtime.meeting;

/**
 * Told of the user's state in a meeting.
 */
public interface MyMeetingStatusListener {

	/**
	 * Implementers must define all six callbacks; each gets the meeting as event source.
	 */
	void joined(MyMeetingStatusEvent event);

	void joinFailed(MyMeetingStatusEvent event);

	void left(MyMeetingStatusEvent event);

	void sessionCreated(MyMeetingStatusEvent event);

	void upgradedToNway(MyMeetingStatusEvent event);

	void toolsAdded(MyMeetingStatusEvent event);
}
