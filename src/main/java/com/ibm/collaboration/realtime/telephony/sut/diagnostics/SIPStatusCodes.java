package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

/**
 * The SIP response status codes (RFC 3261) the soft-phone diagnostics read from the phone's status
 * lines; the diagnostics name none of them, so the type only marks the classes that read them.
 */
public interface SIPStatusCodes {
}
