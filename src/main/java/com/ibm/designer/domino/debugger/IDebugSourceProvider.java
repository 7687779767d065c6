package com.ibm.designer.domino.debugger;

import org.eclipse.ui.IEditorInput;

/**
 * Gives the debug source of the design element an editor shows, or null if it has none.
 */
public interface IDebugSourceProvider {

    /**
     * Null when the element holds no debuggable script.
     */
    IDebugSource getDebugSource(IEditorInput editorInput);
}
