package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;

/** Telephony helpers of the public API. */
public class TelephonyUtil {
	/** The telephone number of a person's directory entry, or null. */
	public static String getDirectoryTelephoneNumber(Person person) {
		// Passes through to the core helper, so callers of the public API need not use the
		// internal package.
		return TelephonyCoreUtil.getDirectoryTelephoneNumber(person);
	}

	/**
	 * Static helpers only; there are no instances.
	 */
	private TelephonyUtil() {
	}
}
