/*
 * A pulldown action that opens the workbench's debug configurations dialog, with no configuration
 * selected.
 */
package com.ibm.designer.domino.menus.debug;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * The last entry of the debug pulldown: opens the debug configurations dialog.
 */
public class DebugSSJSAction extends Action {

    public DebugSSJSAction() {
        super("Debug Configurations...");
    }

    @Override
    public void run() {
        // Expects an active workbench window, whose shell becomes the dialog's parent.
        DebugUITools.openLaunchConfigurationDialogOnGroup(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                StructuredSelection.EMPTY, IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP);
    }
}
