/*
 * Action that selects the parent of the current selection by running a SelectParentCommand through
 * EditorUtils; its enabled state is that command's canExecute.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.designer.domino.xsp.commands.DefaultCommand;
import com.ibm.designer.domino.xsp.commands.SelectParentCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class SelectParentAction extends Action {

    public SelectParentAction() {
        super();
        // The no-argument form takes the workbench's standard Up id and sets no text, while the
        // label form sets text but no id.
        setId(ActionFactory.UP.getId());
    }

    public SelectParentAction(String label) {
        super();
        setText(label);
    }

    protected DefaultCommand getCommand() {
        // The action's current text is passed into each new command.
        return new SelectParentCommand(getText());
    }

    public void run() {
        EditorUtils.executeCommand(getCommand(), null);
    }

    @Override
    public boolean isEnabled() {
        // A fresh command per call means enablement is re-evaluated against the current selection
        // each time.
        DefaultCommand cmd = getCommand();

        if (cmd != null) {
            return cmd.canExecute();
        }

        return false;
    }

    protected boolean calculateEnabled() {
        return isEnabled();
    }
}
