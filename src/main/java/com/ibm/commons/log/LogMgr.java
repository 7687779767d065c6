/*
 * Wraps one java.util.logging Logger per name. Every logging method funnels into log, which checks
 * the level first, so the message is formatted only when it will be written. log then builds a
 * LogRecord carrying the formatted text, the logger name, and the optional source class, method
 * and throwable. Trace methods map to FINE, info to INFO, warn to WARNING and error to SEVERE. The
 * isXxxEnabled methods test those same levels, so callers can skip building costly parameters.
 */
package com.ibm.commons.log;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.ibm.commons.util.StringUtil;

/**
 * A named log, written through java.util.logging. Messages may hold "{n}" place holders filled
 * from the parameters; the "p" forms also name the source object (or class) and method.
 */
public class LogMgr {

    private final Logger logger;

    /**
     * Package-private, so instances come from Log; Logger.getLogger returns the same logger for
     * the same name, so two LogMgr objects with one name share its level and handlers.
     */
    LogMgr(String name) {
        this.logger = Logger.getLogger(name);
    }

    public boolean isTraceDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    public boolean isWarnEnabled() {
        return logger.isLoggable(Level.WARNING);
    }

    public boolean isErrorEnabled() {
        return logger.isLoggable(Level.SEVERE);
    }

    private void log(Level level, Object source, String method, Throwable t, String msg, Object[] params) {
        // Returning before formatting means a disabled level costs only this check.
        if (!logger.isLoggable(level)) {
            return;
        }
        LogRecord r = new LogRecord(level, StringUtil.format(msg, params));
        r.setLoggerName(logger.getName());
        if (source != null) {
            // The source may be a Class (its name is used), a String (used as is) or any other
            // object (its runtime class name is used); a null source leaves the source class
            // unset.
            r.setSourceClassName(source instanceof Class ? ((Class<?>) source).getName()
                    : source instanceof String ? (String) source : source.getClass().getName());
        }
        // The method name is set even when it is null, as it is for the forms without a source.
        r.setSourceMethodName(method);
        r.setThrown(t);
        // The record already carries this log's name, so handlers report it under that name.
        logger.log(r);
    }

    public void traceDebug(String msg, Object... params) {
        log(Level.FINE, null, null, null, msg, params);
    }

    public void traceDebugp(Object source, String method, String msg, Object... params) {
        log(Level.FINE, source, method, null, msg, params);
    }

    public void traceDebugp(Object source, String method, Throwable t, String msg, Object... params) {
        log(Level.FINE, source, method, t, msg, params);
    }

    public void info(String msg, Object... params) {
        log(Level.INFO, null, null, null, msg, params);
    }

    public void infop(Object source, String method, String msg, Object... params) {
        log(Level.INFO, source, method, null, msg, params);
    }

    public void infop(Object source, String method, Throwable t, String msg, Object... params) {
        log(Level.INFO, source, method, t, msg, params);
    }

    public void warn(String msg, Object... params) {
        log(Level.WARNING, null, null, null, msg, params);
    }

    public void warn(Throwable t, String msg, Object... params) {
        log(Level.WARNING, null, null, t, msg, params);
    }

    public void warnp(Object source, String method, String msg, Object... params) {
        log(Level.WARNING, source, method, null, msg, params);
    }

    public void warnp(Object source, String method, Throwable t, String msg, Object... params) {
        log(Level.WARNING, source, method, t, msg, params);
    }

    public void error(String msg, Object... params) {
        log(Level.SEVERE, null, null, null, msg, params);
    }

    public void error(Throwable t, String msg, Object... params) {
        log(Level.SEVERE, null, null, t, msg, params);
    }

    public void errorp(Object source, String method, String msg, Object... params) {
        log(Level.SEVERE, source, method, null, msg, params);
    }

    public void errorp(Object source, String method, Throwable t, String msg, Object... params) {
        log(Level.SEVERE, source, method, t, msg, params);
    }

    /** Traces an event with the exception that caused it. */
    public void traceEvent(Throwable t, String msg, Object... params) {
        // Logs at FINE, the same level as traceDebug, but attaches the throwable to the record.
        log(Level.FINE, null, null, t, msg, params);
    }
}
