package com.ibm.jscript;

/**
 * A syntax error found while parsing a script: its message and where it starts (1-based line and
 * column).
 */
public class ScriptError {

    private final String message;
    private final int line;
    private final int col;

    /**
     * Line and column are stored as given; nothing here checks that they are 1-based or positive.
     */
    public ScriptError(String message, int line, int col) {
        this.message = message;
        this.line = line;
        this.col = col;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorLine() {
        return line;
    }

    public int getErrorCol() {
        return col;
    }
}
