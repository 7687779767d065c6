package com.ibm.designer.domino.debugger;

import org.eclipse.ui.IEditorInput;

/**
 * The input of an editor that shows one debug source part.
 */
public interface IDebugSourcePartEditorInput extends IEditorInput {

    /**
     * The single source part this editor input shows.
     */
    IDebugSourcePart getPart();
}
