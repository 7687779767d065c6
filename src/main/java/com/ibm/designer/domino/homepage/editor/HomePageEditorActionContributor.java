/*
 * Adds no actions of its own: each of the three overrides just calls the matching
 * EditorActionBarContributor method, so this contributor behaves exactly like its superclass.
 */
package com.ibm.designer.domino.homepage.editor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.EditorActionBarContributor;

public class HomePageEditorActionContributor extends EditorActionBarContributor {

    public void init(IActionBars bars, IWorkbenchPage page) {
        super.init(bars, page);
    }

    public void init(IActionBars bars) {
        super.init(bars);
    }

    public void setActiveEditor(IEditorPart targetEditor) {
        super.setActiveEditor(targetEditor);
    }





}
