/*
 * Builds the source path for a launch as a single workspace container, so lookup searches the
 * whole workspace whatever the configuration or monitor passed in.
 */
package com.ibm.jscript.debugger.internal.editor.sourcelookup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;
import org.eclipse.debug.core.sourcelookup.containers.WorkspaceSourceContainer;

public class JSSourcePathComputerDelegate implements ISourcePathComputerDelegate {
   public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, IProgressMonitor monitor)
         throws CoreException {
      return new ISourceContainer[] { new WorkspaceSourceContainer() };
   }
}
