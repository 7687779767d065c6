package com.ibm.jscript.parser;

/**
 * Where the parser stood when it failed (1-based line and column).
 */
public class Token {

    public int beginLine;
    public int beginColumn;

    public Token(int beginLine, int beginColumn) {
        this.beginLine = beginLine;
        this.beginColumn = beginColumn;
    }
}
