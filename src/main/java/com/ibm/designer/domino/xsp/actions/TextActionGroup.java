/*
 * Builds the fixed set of ten text-formatting toolbar actions once per group and shares those same
 * instances with both callers: update forwards the project and viewer to each action, and
 * fillToolbarItems appends them to a caller's toolbar list.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.XSPEditorToolBarBaseAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.ui.actions.ActionGroup;

public class TextActionGroup extends ActionGroup {
    /**
     * The insertion order below is the order in which the actions are added to toolbar lists.
     */
    private List<XSPEditorToolBarBaseAction> textActions = new ArrayList<XSPEditorToolBarBaseAction>();

    public TextActionGroup() {
        textActions.add(new BoldTextAction());
        textActions.add(new ItalicTextAction());
        textActions.add(new UnderlineTextAction());
        textActions.add(new EnlargeTextAction());
        textActions.add(new ReduceTextAction());
        textActions.add(new IncreaseIndentAction());
        textActions.add(new DecreaseIndentAction());
        textActions.add(new AlignTextLeftAction());
        textActions.add(new AlignTextRightAction());
        textActions.add(new AlignTextCenterAction());

    }

    public void update(IDominoDesignerProject currentProject, EditPartViewer viewer) {

        // Every action receives the update, including those whose update does nothing, so adding
        // an action here is enough to have it refreshed.
        for (XSPEditorToolBarBaseAction action : textActions) {
            action.update(currentProject, viewer);
        }
    }

    public void fillToolbarItems(ArrayList<XSPEditorToolBarBaseAction> toolbarItems) {
        // A null list is ignored rather than raising an exception.
        if (toolbarItems == null) {
            return;
        }
        // The same instances are appended on every call, so filling one list twice adds each
        // action twice.
        for (XSPEditorToolBarBaseAction action : textActions) {
            toolbarItems.add(action);
        }
    }
}
