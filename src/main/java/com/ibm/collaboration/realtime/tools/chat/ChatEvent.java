/*
 * Carries one event of a ChatTool: a text message, a data message with type, subtype and bytes, or
 * a typing notice holding only the participant. Every constructor funnels into the six-argument
 * one, with reason 0 when none is given.
 */
package com.ibm.collaboration.realtime.tools.chat;

import com.ibm.collaboration.realtime.meeting.MeetingParticipant;

import java.util.EventObject;

/**
 * A chat message (text, or data of a type and subtype) from a participant, a typing notice, or a
 * message that failed (with the reason).
 */
public class ChatEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String text;

	private final String msgType;

	private final String msgSubType;

	private final byte[] data;

	private final MeetingParticipant participant;

	private final int reason;

	public ChatEvent(ChatTool source, MeetingParticipant participant) {
		this(source, null, null, null, participant, 0);
	}

	public ChatEvent(ChatTool source, String text, MeetingParticipant participant, int reason) {
		this(source, text, null, null, participant, reason);
	}

	public ChatEvent(ChatTool source, String msgType, String msgSubType, byte[] data, MeetingParticipant participant) {
		this(source, msgType, msgSubType, data, participant, 0);
	}

	public ChatEvent(ChatTool source, String msgType, String msgSubType, byte[] data, MeetingParticipant participant,
			int reason) {
		super(source);
		// Null data marks a text message, so the second argument is the text and getMsgType
		// returns null; with data it is the type and getText returns null. Example: (tool, "hi",
		// p, 0) gives text "hi" and msgType null.
		this.text = data == null ? msgType : null;
		this.msgType = data == null ? null : msgType;
		this.msgSubType = msgSubType;
		this.data = data;
		this.participant = participant;
		this.reason = reason;
	}

	public String getText() {
		return text;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getMsgSubType() {
		return msgSubType;
	}

	public byte[] getData() {
		return data;
	}

	public MeetingParticipant getParticipant() {
		return participant;
	}

	public int getReason() {
		return reason;
	}
}
