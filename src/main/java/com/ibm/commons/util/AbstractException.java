package com.ibm.commons.util;

import java.io.PrintWriter;

/**
 * Base of the checked exceptions whose message may hold "{n}" place holders.
 */
public class AbstractException extends Exception implements IExceptionEx {

    private static final long serialVersionUID = 1L;

    public AbstractException(Throwable cause) {
        // The cause's message becomes this message; a null cause gives a null message.
        super(cause != null ? cause.getMessage() : null, cause);
    }

    public AbstractException(Throwable cause, String msg, Object... params) {
        super(StringUtil.format(msg, params), cause);
    }

    /** The cause of a throwable, or null where it has none or is its own cause. */
    public static Throwable getCause(Throwable t) {
        Throwable c = t != null ? t.getCause() : null;
        // A throwable that names itself as its cause has none.
        return c == t ? null : c;
    }

    /** Prints the extra information of the exception and of its causes, where they have some. */
    public static void printExtraInformation(PrintWriter w, Throwable t) {
        // Walks the cause chain, stopping at a throwable that is its own cause.
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            // The starting throwable is skipped. For this exception, calling its own
            // printExtraInformation would call back here without end.
            if (c instanceof IExceptionEx && c != t) {
                ((IExceptionEx) c).printExtraInformation(w);
            }
        }
    }

    /** Prints the extra information of the causes that have some. */
    public void printExtraInformation(PrintWriter w) {
        printExtraInformation(w, this);
    }
}
