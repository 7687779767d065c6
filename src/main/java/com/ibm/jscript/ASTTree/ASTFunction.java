package com.ibm.jscript.ASTTree;

import java.util.ArrayList;
import java.util.List;

/**
 * A function of a parsed script; its slots are the functions and variable declarations in its body.
 */
public class ASTFunction extends ASTNode {

    private final String name;
    /**
     * A raw list of ASTNode in the order added. readSlotAt casts, so any other element type fails
     * there with ClassCastException.
     */
    public final List slots = new ArrayList();

    public ASTFunction(ASTNode parent, String name, int beginLine, int beginCol) {
        super(parent, beginLine, beginCol);
        this.name = name;
    }

    /** The function's name, empty for an anonymous function. */
    public String getName() {
        return name;
    }

    public int getSlotCount() {
        return slots.size();
    }

    public ASTNode readSlotAt(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0..getSlotCount()-1.
        return (ASTNode) slots.get(index);
    }
}
