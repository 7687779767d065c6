package com.ibm.designer.domino.debugger;

/**
 * A design element seen by the debugger as the script parts it holds.
 */
public interface IDebugSource {

    /**
     * Every script part the debugger can show for this element.
     */
    IDebugSourcePart[] getParts();
}
