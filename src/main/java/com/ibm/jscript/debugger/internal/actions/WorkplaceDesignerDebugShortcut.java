/*
 * Launch shortcut whose selection variant copies every launch configuration from the launch
 * manager into a list, keeping an empty list if reading fails, and starts no launch. The editor
 * variant does nothing.
 */
package com.ibm.jscript.debugger.internal.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;

public class WorkplaceDesignerDebugShortcut implements ILaunchShortcut {

	public void launch(ISelection selection, String mode) {
		List<ILaunchConfiguration> configs = Collections.EMPTY_LIST;
		try {
			ILaunchConfiguration [] cfgs = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations();
			configs = new ArrayList<ILaunchConfiguration>(cfgs.length);
			for ( int i = 0; i < cfgs.length; i++ ) {
				ILaunchConfiguration config = cfgs[i];
				configs.add(config);
			}
												
		} catch ( CoreException e ) {
		}
	}

	/**
	 * Accepts any editor and mode without acting on them.
	 */
	public void launch(IEditorPart editor, String mode) {
	}
}
