package com.ibm.collaboration.realtime.telephony.media;

/**
 * An event of a call's media (statistics, CPU load, begin/end of video, ...): its numeric type,
 * its event name, the call and participant it is about, and the data it carries.
 */
public class MediaEvent {
	/**
	 * The numeric type and the event name are both kept as given; neither is checked against the
	 * other.
	 */
	private final int type;
	private final String eventType;
	private final String callId;
	private final String participantId;
	private final Object data;
	/**
	 * Set when the event is built, not when it is fired.
	 */
	private final long timestamp = System.currentTimeMillis();
	/**
	 * The only field that can change, set after construction.
	 */
	private String conferenceCallId;

	public MediaEvent(int type, String eventType, String callId, String participantId, Object data) {
		this.type = type;
		this.eventType = eventType;
		this.callId = callId;
		this.participantId = participantId;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public String getEventType() {
		return eventType;
	}

	public String getCallId() {
		return callId;
	}

	public String getParticipantId() {
		return participantId;
	}

	public Object getData() {
		return data;
	}

	/** When the event was made, in milliseconds. */
	public long getTimestamp() {
		return timestamp;
	}

	/** The conference the call belongs to, or null. */
	public String getConferenceCallId() {
		return conferenceCallId;
	}

	public void setConferenceCallId(String conferenceCallId) {
		this.conferenceCallId = conferenceCallId;
	}
}
