/*
 * Stand-in for the application server's first-failure data capture: the failure is logged with
 * its source id and probe.
 */
package com.ibm.ws.ffdc;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FFDCFilter {

    public static void processException(Throwable th, String sourceId, String probeId, Object callerThis) {
        Logger.getLogger(sourceId).log(Level.WARNING, sourceId + " (probe " + probeId + ")", th);
    }
}
