package com.ibm.commons.util;

/**
 * Diagnostic output for developers, written to the error stream when the "com.ibm.commons.tdiag"
 * system property is true.
 */
public class TDiag {

    /**
     * Read once when the class loads; setting the property later has no effect.
     */
    private static final boolean ON = Boolean.getBoolean("com.ibm.commons.tdiag");

    public static void trace(String msg, Object... params) {
        if (ON) {
            System.err.println(StringUtil.format(msg, params));
        }
    }

    public static void exception(Throwable t) {
        // With no message, only the stack trace is printed.
        exception(t, null);
    }

    public static void exception(Throwable t, String msg, Object... params) {
        if (ON) {
            if (msg != null) {
                System.err.println(StringUtil.format(msg, params));
            }
            t.printStackTrace();
        }
    }
}
