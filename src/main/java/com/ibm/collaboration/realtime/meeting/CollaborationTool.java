package com.ibm.collaboration.realtime.meeting;

import com.ibm.collaboration.realtime.internal.meeting.MeetingImpl;

/**
 * Base of a protocol's meeting tools: its medium and its meeting, given by the tool factory.
 */
public abstract class CollaborationTool implements Tool {

	protected MediaInfo _mediaInfo;

	protected MeetingImpl _meeting;

	/**
	 * ToolFactory calls this right after construction; until then both fields are null.
	 */
	protected void init(MediaInfo mediaInfo, Meeting meeting) {
		_mediaInfo = mediaInfo;
		// A Meeting that is not a MeetingImpl causes a ClassCastException here.
		_meeting = (MeetingImpl) meeting;
	}

	public MediaInfo getMediaInfo() {
		return _mediaInfo;
	}

	public Meeting getMeeting() {
		return _meeting;
	}
}
