package com.ibm.jscript.parser;

/**
 * Where the parser stood when it failed (1-based line and column).
 */
public class Token {

    public int beginLine;
    public int beginColumn;
    /** The token after this one, and the text of this one, where the parser knows them. */
    public Token next;
    public String image;

    /**
     * Only the position is set; next and image stay null unless assigned later.
     */
    public Token(int beginLine, int beginColumn) {
        this.beginLine = beginLine;
        this.beginColumn = beginColumn;
    }
}
