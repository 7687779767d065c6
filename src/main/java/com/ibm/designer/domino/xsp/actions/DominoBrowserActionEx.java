/*
 * Browser preview action that runs the inherited preview only after EditorUtils has preprocessed
 * the design element and returned true.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.designer.domino.ide.resources.actions.DominoBrowserAction;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.xsp.editor.EditorUtils;

public class DominoBrowserActionEx extends DominoBrowserAction {
    public DominoBrowserActionEx(String label, NotesDesignElement nEle) {
        super(label, nEle);
    }
    
    public void run() {
        // nEle is the element passed to the constructor, held by the superclass; on false the
        // preview is skipped.
        if (EditorUtils.preProcessEclipseDesignElementForPreview(nEle)) {
            super.run();
        }
    }
}
