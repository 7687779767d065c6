/*
 * Turns one launch configuration into a menu action that takes its name and icon. Running the
 * action launches the configuration in debug mode. If the launch throws, a dialog explains how the
 * server JVM must be started for debugging.
 */
package com.ibm.designer.domino.menus.debug;

import com.ibm.designer.domino.menus.FailedToConnectMessageDialog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * An entry of the debug pulldown: launches one debug configuration.
 */
public class DebugSubAction extends Action {

    private final ILaunchConfiguration config;

    public DebugSubAction(ILaunchConfiguration config) {
        super(config.getName());
        this.config = config;
        setImageDescriptor(DebugUITools.getDefaultImageDescriptor(config));
    }

    @Override
    public void run() {
        try {
            // The two true flags build before launching and register the launch with the platform.
            config.launch("debug", new NullProgressMonitor(), true, true);
        } catch (CoreException e) {
            new FailedToConnectMessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).open();
        }
    }
}
