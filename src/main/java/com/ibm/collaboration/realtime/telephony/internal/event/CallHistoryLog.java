package com.ibm.collaboration.realtime.telephony.internal.event;

/**
 * One entry of the call history a telephony server keeps: the call, the caller, when and of
 * which type (missed, answered, placed ... as the server numbers them).
 */
public class CallHistoryLog {
	private final String _callId;
	private final String _callerName;
	private final long _time;
	/**
	 * Kept as the server's number, with no mapping to a name here.
	 */
	private final int _type;

	/**
	 * Immutable: all fields are set only here.
	 */
	public CallHistoryLog(String callId, String callerName, long time, int type) {
		_callId = callId;
		_callerName = callerName;
		_time = time;
		_type = type;
	}

	public String getCallId() {
		return _callId;
	}

	public String getCallerName() {
		return _callerName;
	}

	public long getTime() {
		return _time;
	}

	public int getType() {
		return _type;
	}
}
