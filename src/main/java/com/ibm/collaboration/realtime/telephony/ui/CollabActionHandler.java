/*
 * Declares an empty interface, so implementing classes need supply no methods.
 */
package com.ibm.collaboration.realtime.telephony.ui;

public interface CollabActionHandler {
}
