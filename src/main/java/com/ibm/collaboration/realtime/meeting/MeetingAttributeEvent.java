/*
 * Carries one meeting attribute change to a MeetingAttributeListener: the meeting is the event
 * source, returned by getMeeting, along with the attribute's name and the value reported for it.
 */
package com.ibm.collaboration.realtime.meeting;

import java.util.EventObject;

/**
 * An attribute of a meeting changed.
 */
public class MeetingAttributeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String value;

	public MeetingAttributeEvent(Meeting meeting, String name, String value) {
		super(meeting);
		this.name = name;
		this.value = value;
	}

	public Meeting getMeeting() {
		return (Meeting) getSource();
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
