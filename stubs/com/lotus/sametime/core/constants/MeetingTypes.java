/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.constants;

import com.lotus.sametime.core.util.NdrInputStream;
import com.lotus.sametime.core.util.NdrOutputStream;

import java.io.IOException;

/** The kind of a meeting (chat, audio, video, screen sharing ...). */
public class MeetingTypes {

	public static final MeetingTypes ST_CHAT_MEETING = new MeetingTypes(1);

	public static final MeetingTypes ST_AUDIO_MEETING = new MeetingTypes(2);

	public static final MeetingTypes ST_VIDEO_MEETING = new MeetingTypes(3);

	public static final MeetingTypes ST_SHARE_MEETING = new MeetingTypes(4);

	public static final MeetingTypes ST_COLLABORATION_MEETING = new MeetingTypes(5);

	public static final MeetingTypes ST_AUDIOBRIDGE_MEETING = new MeetingTypes(6);

	private final int type;

	private MeetingTypes(int type) {
		this.type = type;
	}

	public MeetingTypes(NdrInputStream in) throws IOException {
		this(in.readInt());
	}

	public void dump(NdrOutputStream out) throws IOException {
		out.writeInt(type);
	}

	public boolean equals(Object o) {
		return o instanceof MeetingTypes && ((MeetingTypes) o).type == type;
	}

	public int hashCode() {
		return type;
	}
}
