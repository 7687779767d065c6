/*
 * Select All action that runs a SelectAllCommand through EditorUtils and computes its enabled
 * state from that command's canExecute.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.designer.domino.xsp.commands.DefaultCommand;
import com.ibm.designer.domino.xsp.commands.SelectAllCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class SelectAllAction extends Action {

    public SelectAllAction() {
        super();
        // Uses the workbench's standard Select All id, so it can stand in for that global action.
        setId(ActionFactory.SELECT_ALL.getId());
    }

    protected DefaultCommand getCommand() {
        return new SelectAllCommand();
    }

    public void run() {
        EditorUtils.executeCommand(getCommand(), null);
    }

    @Override
    public boolean isEnabled() {
        // A new command is built on every check, so enablement reflects the editor state at the
        // moment of the call.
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
