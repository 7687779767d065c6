/*
 * Stand-in for the application server's trace API (com.ibm.ejs.ras): trace points written to the
 * java.util.logging logger of their component.
 */
package com.ibm.ejs.ras;

import java.util.logging.Level;

public class Tr {

    /**
     * Group and bundle are ignored in this stub, unlike the real trace API, which files the
     * component under its group and message bundle.
     */
    public static TraceComponent register(String name, String group) {
        return new TraceComponent(name);
    }

    public static TraceComponent register(String name, String group, String bundle) {
        return new TraceComponent(name);
    }

    public static void entry(TraceComponent tc, String method) {
        tc.logger.log(Level.FINER, "ENTRY {0}", method);
    }

    public static void entry(TraceComponent tc, String method, Object data) {
        tc.logger.log(Level.FINER, "ENTRY {0} {1}", new Object[] { method, data });
    }

    public static void exit(TraceComponent tc, String method) {
        tc.logger.log(Level.FINER, "RETURN {0}", method);
    }

    public static void exit(TraceComponent tc, String method, Object data) {
        tc.logger.log(Level.FINER, "RETURN {0} {1}", new Object[] { method, data });
    }

    public static void debug(TraceComponent tc, String message) {
        tc.logger.log(Level.FINE, message);
    }

    public static void debug(TraceComponent tc, String message, Object data) {
        tc.logger.log(Level.FINE, "{0} {1}", new Object[] { message, data });
    }

    public static void error(TraceComponent tc, String message, Object data) {
        tc.logger.log(Level.SEVERE, "{0} {1}", new Object[] { message, data });
    }
}
