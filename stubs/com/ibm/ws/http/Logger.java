/*
 * Stand-in for the web container's HTTP transport error log (com.ibm.ws.http): messages go to the
 * java.util.logging logger "com.ibm.ws.http" (level 1 as a warning, others as information).
 */
package com.ibm.ws.http;

import java.util.logging.Level;

public class Logger {

    public static void log(int level, String message) {
        java.util.logging.Logger.getLogger("com.ibm.ws.http").log(level <= 1 ? Level.WARNING : Level.INFO, message);
    }
}
