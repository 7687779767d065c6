/*
 * Stand-in for the application server's trace API (com.ibm.ejs.ras): a registered trace component,
 * handed on to a java.util.logging logger of the same name (entry/exit at FINER, debug at FINE).
 */
package com.ibm.ejs.ras;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TraceComponent {

    final Logger logger;

    TraceComponent(String name) {
        logger = Logger.getLogger(name);
    }

    public boolean isEntryEnabled() {
        return logger.isLoggable(Level.FINER);
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }
}
