/*
 * Declares an empty interface, so implementing it requires no methods.
 */
package com.ibm.collaboration.realtime.telephony.ui;

public interface VideoActionHandler {
}
