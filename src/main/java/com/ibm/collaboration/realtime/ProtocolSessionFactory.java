package com.ibm.collaboration.realtime;

/**
 * Makes the sessions of one protocol.
 */
public interface ProtocolSessionFactory {

	/**
	 * @return empty sign-in data of this protocol, to be filled and handed to {@link #createRtcSession(SigninInfo)}
	 */
	SigninInfo getSigninInfo();

	/**
	 * Expects sign-in data of this factory's own kind, since each protocol makes its own.
	 */
	RtcSession createRtcSession(SigninInfo info);
}
