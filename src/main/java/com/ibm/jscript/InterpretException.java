package com.ibm.jscript;

/**
 * An error raised while a script runs, with the script text, the line of the error and the
 * script call stack when the engine knows them.
 */
public class InterpretException extends JavaScriptException {

    private static final long serialVersionUID = 1L;

    /** One frame of the script call stack: the function and where it was. */
    public static class CallStack {
        private final String function;
        private final String source;
        private final int line;

        public CallStack(String function, String source, int line) {
            this.function = function;
            this.source = source;
            this.line = line;
        }

        @Override
        public String toString() {
            // For example, CallStack("f", "lib", 12) prints "f() (lib:12)". With no function and
            // no source it prints "script (:12)".
            return (function != null ? function + "()" : "script") + " (" + (source != null ? source : "") + ":" + line + ")";
        }
    }

    private String expressionText;
    /**
     * 0 until setLocation runs.
     */
    private int errorLine;
    private CallStack[] callStack;

    public InterpretException() {
        // No cause and no message; the location stays empty until setLocation.
        super(null, null);
    }

    public InterpretException(Throwable cause) {
        // The cause's message becomes this exception's message, and a null cause gives a null
        // message.
        super(cause, cause != null ? cause.getMessage() : null);
    }

    public InterpretException(Throwable cause, String msg, Object... params) {
        super(cause, msg, params);
    }

    public String getExpressionText() {
        return expressionText;
    }

    /** The line of the error, from 1; 0 when not known. */
    public int getErrorLine() {
        return errorLine;
    }

    public CallStack[] getCallStack() {
        return callStack;
    }

    /**
     * Package-private, so only code in this package sets the location. The array is stored as
     * given, not copied.
     */
    void setLocation(String expressionText, int errorLine, CallStack[] callStack) {
        this.expressionText = expressionText;
        this.errorLine = errorLine;
        this.callStack = callStack;
    }
}
