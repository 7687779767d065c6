/*
 * Passes registration, unregistration, answering, hanging up and DTMF from the soft-phone provider
 * to one owned Softphone. The only work added is finding the password for register and unregister;
 * listeners hear the Softphone's events.
 */
package com.ibm.collaboration.realtime.telephony.mfw.service;

import com.ibm.collaboration.realtime.telephony.mfw.dto.SIPProperties;
import com.ibm.collaboration.realtime.telephony.softphone.Softphone;
import com.ibm.collaboration.realtime.telephony.softphone.SoftphoneListener;

import java.io.IOException;
import java.util.Properties;

/** Hands the provider's requests to the {@link Softphone} it owns. */
public class MFWServiceAdapter {
	/**
	 * One Softphone is made with each adapter, and every request goes to it.
	 */
	private final Softphone softphone = new Softphone();

	boolean register(Properties config) throws IOException {
		return softphone.register(config, passwordOf(config));
	}

	boolean unregister(Properties config) throws IOException {
		return softphone.unregister(config, passwordOf(config));
	}

	void addSoftphoneListener(SoftphoneListener listener) {
		softphone.addSoftphoneListener(listener);
	}

	void answer(String callId) throws IOException {
		softphone.answer(callId);
	}

	void hangUp(String callId) throws IOException {
		softphone.hangUp(callId);
	}

	void sendDtmf(String callId, char digit) throws IOException {
		softphone.sendDtmf(callId, digit);
	}

	/** The password of SIP settings, else a sign-in token given for them. */
	private static String passwordOf(Properties config) {
		// Only SIPProperties hold a password outside the properties, so plain Properties always
		// fall back to sip.auth.token. A set password wins over a token, and with neither the
		// result is null.
		char[] password = config instanceof SIPProperties ? ((SIPProperties) config).getAuthPassword() : null;
		return password != null ? new String(password) : config.getProperty("sip.auth.token"); //$NON-NLS-1$
	}
}
