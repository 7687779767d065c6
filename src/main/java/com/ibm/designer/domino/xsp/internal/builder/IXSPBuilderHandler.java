/*
 * Contract for a build step that is given project and page details with a progress monitor, and
 * that can clean a project.
 */
package com.ibm.designer.domino.xsp.internal.builder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IXSPBuilderHandler
{
  public abstract void doBuild(XspProjectDetails details, XspPageDetails xspDetails, IProgressMonitor myMonitor);

  public abstract void clean(IProject project, IProgressMonitor monitor) ;
}
