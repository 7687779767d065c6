package com.ibm.jscript.parser;

/**
 * A script that does not parse: the message, line and column of the first syntax error.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int line;
    private final int column;

    /** Where parsing stopped. */
    public Token currentToken;

    public ParseException(String message, int line, int column) {
        super(message + " (line " + line + ", column " + column + ")");
        this.line = line;
        this.column = column;
        // The token carries only the position; next and image stay null.
        this.currentToken = new Token(line, column);
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }
}
