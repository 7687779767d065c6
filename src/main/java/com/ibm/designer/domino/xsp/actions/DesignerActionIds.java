package com.ibm.designer.domino.xsp.actions;

/**
 * List of action ids to the commands
 *
 */
public class DesignerActionIds {
    /**
     * Command ids for moving the selected element up or down; they must match the ids the commands
     * are registered under.
     */
    public final static String MOVE_UP_CMD = "com.ibm.workplace.designer.ide.xfaces.editor.moveUpCommand"; //$NON-NLS-1$
    public final static String MOVE_DOWN_CMD = "com.ibm.workplace.designer.ide.xfaces.editor.moveDownCommand"; //$NON-NLS-1$
}
