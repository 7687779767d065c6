package com.ibm.collaboration.realtime;

import java.util.EventObject;

/**
 * A session signed in or out; the reason is the server's (0 when none).
 */
public class SigninEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int reason;

	private final boolean reconnecting;

	public SigninEvent(RtcSession source, int reason) {
		// Shorthand for a sign-in or sign-out that the session won't retry by itself.
		this(source, reason, false);
	}

	public SigninEvent(RtcSession source, int reason, boolean reconnecting) {
		super(source);
		this.reason = reason;
		this.reconnecting = reconnecting;
	}

	public RtcSession getRtcSession() {
		// The source is always an RtcSession, since both constructors only accept one.
		return (RtcSession) getSource();
	}

	public int getReason() {
		return reason;
	}

	/**
	 * @return true when the session will sign in again by itself
	 */
	public boolean isReconnecting() {
		return reconnecting;
	}
}
