package com.ibm.jscript.ASTTree;

import java.util.ArrayList;
import java.util.List;

/**
 * A variable declaration (var, let, const) of a parsed script, one entry per declared name.
 */
public class ASTVariableDecl extends ASTNode {

    public static class Entry {
        private final String name;

        public Entry(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * A raw list meant to hold Entry objects; getEntryAt casts each element.
     */
    public final List entries = new ArrayList();

    public ASTVariableDecl(ASTNode parent, int beginLine, int beginCol) {
        super(parent, beginLine, beginCol);
    }

    public Entry getEntryAt(int index) {
        // An index past the end gives null, but a negative index still throws.
        return index < entries.size() ? (Entry) entries.get(index) : null;
    }
}
