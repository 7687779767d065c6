/*
 * Command-stack action that sets the editor selection to a node list, a DOM range or a single
 * node. Each constructor fills exactly one target. getCommand, used by the inherited run, turns
 * that target into a SetSelectionCommand labeled with the action's text.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.designer.domino.xsp.commands.DefaultCommand;
import com.ibm.designer.domino.xsp.commands.SetSelectionCommand;

import org.eclipse.gef.commands.CommandStack;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

public class SetSelectionAction extends CommandAction {

    private Node _nodeToSelect = null;
    private NodeList _nodesToSelect = null;
    private Range _range = null;

    public SetSelectionAction(String label, Node nodeToSelect, CommandStack commandStack) {
        super(label, commandStack);
        _nodeToSelect = nodeToSelect;
    }

    public SetSelectionAction(String label, Range range, CommandStack commandStack) {
        super(label, commandStack);
        _range = range;
    }

    public SetSelectionAction(String label, NodeList nodesToSelect, CommandStack commandStack) {
        super(label, commandStack);
        _nodesToSelect = nodesToSelect;
    }

    protected DefaultCommand getCommand() {
        // Precedence is node list, then range, then single node. For example, the range
        // constructor leaves the list null, so this check is skipped and the range branch builds
        // the command.
        if (_nodesToSelect != null) {
            return new SetSelectionCommand(getText(), _nodesToSelect);
        }

        if (_range != null) {
            return new SetSelectionCommand(getText(), _range);
        }

        // Also reached when the list or range passed in was null, in which case the single node is
        // null too and a command is built with a null node.
        return new SetSelectionCommand(getText(), _nodeToSelect);
    }
}
