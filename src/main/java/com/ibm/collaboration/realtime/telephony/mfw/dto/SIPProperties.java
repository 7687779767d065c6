package com.ibm.collaboration.realtime.telephony.mfw.dto;

import java.util.Properties;

/**
 * The settings a soft phone registers with (sip.user.name, sip.proxy.address, sip.auth.id,
 * sip.register.expires ...). The authentication password is kept apart from the properties, so
 * it is never listed or logged with them.
 */
public class SIPProperties extends Properties {
	private static final long serialVersionUID = 1L;
	/**
	 * Transient: it is not serialized with the properties and is null after deserialization.
	 */
	private transient char[] _authPassword;

	/**
	 * The array itself is returned and kept, not a copy, so clearing it clears it here.
	 */
	public char[] getAuthPassword() {
		return _authPassword;
	}

	public void setAuthPassword(char[] authPassword) {
		_authPassword = authPassword;
	}
}
