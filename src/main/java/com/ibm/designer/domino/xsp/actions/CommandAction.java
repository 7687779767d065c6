/*
 * Base for actions that hand a command to a GEF command stack. A subclass supplies the command
 * through getCommand. run attaches the action's designer project to that command and executes it
 * on the stack, so it joins that stack's undo history.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.xsp.commands.DefaultCommand;

import org.eclipse.gef.commands.CommandStack;

public abstract class CommandAction extends DefaultAction  {

    private CommandStack _commandStack;

    public CommandAction(CommandStack commandStack) {
        _commandStack = commandStack;
    }

    public CommandAction(String text, CommandStack commandStack) {
        super(text);
        _commandStack = commandStack;
    }

    
    public void run() {
        DefaultCommand cmd = getCommand();

        // A null command means there is nothing to do, and the stack is left untouched.
        if (cmd != null) {
            // The project set on the action must be a DesignerProject at run time, or this cast
            // throws ClassCastException.
            cmd.setDesignerProject( (DesignerProject) getDesignerProject());
            _commandStack.execute(cmd);
        }
    }
    
    public void setCommandStack(CommandStack commandStack) {
        _commandStack = commandStack;
    }

    protected abstract DefaultCommand getCommand();

}
