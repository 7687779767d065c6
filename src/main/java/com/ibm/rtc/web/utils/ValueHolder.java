package com.ibm.rtc.web.utils;

import com.ibm.rcp.realtime.livenames.LiveName;

/**
 * Holds a LiveName value for a given lookup.
 */
class ValueHolder {
    /**
     * Set by a listener thread and read by the waiting thread. The holder also serves as their
     * lock.
     */
    public LiveName liveName;
}
