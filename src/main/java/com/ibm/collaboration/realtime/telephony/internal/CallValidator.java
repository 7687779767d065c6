/*
 * Checks call options, reports through a set handler, and exposes an untyped map of uncallable
 * people with reasons.
 */
package com.ibm.collaboration.realtime.telephony.internal;

import java.util.Map;

public interface CallValidator {
	boolean isValid(CallOptionsInternal options);
	boolean validateCall(CallOptionsInternal options);
	void setCallValidationHandler(CallValidationHandler handler);
	Map getNotCallablePeopleWithReasons();
}
