package com.ibm.collaboration.realtime.telephony.ui;

/**
 * Marker interface for call action handlers.
 */
public interface CallActionHandler {
}
