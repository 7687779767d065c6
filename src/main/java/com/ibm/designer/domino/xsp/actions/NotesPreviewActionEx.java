/*
 * Notes client preview action that lets the inherited preview run only after EditorUtils
 * preprocesses the design element and returns true.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.designer.domino.ide.resources.actions.BaseNotesPreviewAction;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.xsp.editor.EditorUtils;

public class NotesPreviewActionEx extends BaseNotesPreviewAction {
    public NotesPreviewActionEx(String label, NotesDesignElement nEle) {
        super(label, nEle);
    }
    
    public void run() {
        // nEle is the element given to the constructor, kept by the superclass; a false result
        // cancels the preview.
        if (EditorUtils.preProcessEclipseDesignElementForPreview(nEle)) {
            super.run();
        }
    }
}
