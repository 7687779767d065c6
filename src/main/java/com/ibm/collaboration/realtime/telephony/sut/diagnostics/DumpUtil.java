/*
 * Writes framed section headers and bodies to a java.util.logging Logger and flushes any
 * FileHandler so that dumped sections reach the log file promptly.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

public class DumpUtil {

    /**
     * Major heading: the title is indented two spaces between '=' rules four characters longer, so
     * a 3-character title gets 7-character rules.
     */
    static final void dump(Logger logger, String title) {
        logger.info(getDoubleLine(title.length() + 4));
        logger.info("  " + title);
        logger.info(getDoubleLine(title.length() + 4));
    }

    /**
     * Sub-section: the title is indented four spaces between '-' rules eight characters longer,
     * followed by the data, a blank line and a flush.
     */
    static final void dump(Logger logger, String title, String data) {
        logger.info(getSingleLine(title.length() + 8));
        logger.info("    " + title);
        logger.info(getSingleLine(title.length() + 8));
        logger.info(data);
        logger.info("");
        flush(logger);
    }

    static final void flush(Logger logger) {
        // Errors from a handler are printed rather than thrown, so a failing flush does not
        // interrupt the code that is dumping.
        try {
            for (Handler handler : logger.getHandlers()) {
                if (handler instanceof FileHandler) {
                    ((FileHandler) handler).flush();
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    static final String getDoubleLine(int length) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < length; ++i)
            line.append("=");
        return line.toString();
    }

    static final String getSingleLine(int length) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < length; ++i)
            line.append("-");
        return line.toString();
    }
}
