package com.ibm.collaboration.realtime.meeting;

import java.util.EventObject;

/**
 * The user's state in a meeting changed (reason: the server's, on failures and leaving).
 */
public class MyMeetingStatusEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int reason;

	public MyMeetingStatusEvent(Meeting meeting, int reason) {
		super(meeting);
		// The reason carries meaning only on joinFailed and left.
		this.reason = reason;
	}

	public Meeting getMeeting() {
		return (Meeting) getSource();
	}

	public int getReason() {
		return reason;
	}
}
