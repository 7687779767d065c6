package com.ibm.designer.domino.debugger;

import org.eclipse.debug.core.model.IStackFrame;

/**
 * An editor that can show where a stack frame stopped; true when it did.
 */
public interface IDebugStackFrameViewer {

    /**
     * Marks where the frame stopped in the given source; false when this editor could not show it.
     */
    boolean addAnnotation(IStackFrame frame, String source);
}
