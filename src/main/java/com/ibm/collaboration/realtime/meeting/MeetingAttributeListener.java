package com.ibm.collaboration.realtime.meeting;

/**
 * Told when an attribute of a meeting changes.
 */
public interface MeetingAttributeListener {

	/**
	 * The event's source is the meeting whose attribute changed.
	 */
	void meetingAttributeChanged(MeetingAttributeEvent event);
}
