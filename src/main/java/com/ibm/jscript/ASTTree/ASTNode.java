package com.ibm.jscript.ASTTree;

/**
 * A node of a parsed script's outline, with where it begins (1-based line and column).
 */
public abstract class ASTNode {

    private final ASTNode parent;
    private final int beginLine;
    private final int beginCol;

    /**
     * Package-private, so only node types in this package can extend ASTNode.
     */
    ASTNode(ASTNode parent, int beginLine, int beginCol) {
        this.parent = parent;
        this.beginLine = beginLine;
        this.beginCol = beginCol;
    }

    /** The function this node is declared in, or null at the top level. */
    public ASTNode getParent() {
        return parent;
    }

    public int getBeginLine() {
        return beginLine;
    }

    public int getBeginCol() {
        return beginCol;
    }
}
