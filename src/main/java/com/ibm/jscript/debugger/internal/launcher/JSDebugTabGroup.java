/*
 * Builds the tabs for the launch configuration dialog: a single JSDebugConnectTab, whatever the
 * launch mode.
 */
package com.ibm.jscript.debugger.internal.launcher;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class JSDebugTabGroup extends AbstractLaunchConfigurationTabGroup {

    public JSDebugTabGroup() {
        super();
    }

    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
    	ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[1];
        tabs[0] = new JSDebugConnectTab();
        setTabs(tabs);
    }

}
