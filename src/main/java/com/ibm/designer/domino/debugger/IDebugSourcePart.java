package com.ibm.designer.domino.debugger;

import org.eclipse.debug.core.model.IBreakpoint;

/**
 * A piece of debuggable script inside a design element: its id, name and code, where a line of it
 * maps to in the running page, and how a breakpoint set in it is stamped.
 */
public interface IDebugSourcePart {

    /** The script a breakpoint line stands in: its source reference id and line. */
    public static class SourceLoc {
        public String id;
        public int line;
        /** Extra facts about the location for the breakpoint attributes, by name. */
        public java.util.Map properties = new java.util.HashMap();

        public SourceLoc(String id, int line) {
            this.id = id;
            this.line = line;
        }
    }

    String getId();

    String getName();

    String getCode();

    /** The source reference of a line (1-based) and character of this part, or null. */
    default SourceLoc getSourceReferenceID(int lineNumber, int charNumber) {
        // By default every line maps to this part's own id with the line number unchanged. The
        // character is ignored and null is never returned.
        return new SourceLoc(getId(), lineNumber);
    }

    /**
     * Called to stamp a breakpoint with the id, line and properties of the location it was set at.
     */
    void doSetAttributes(IBreakpoint breakpoint, SourceLoc loc);
}
