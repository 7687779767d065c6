/*
 * Callback interface for designer project events, with one method per event. Every event passes
 * the designer project except deletion, which passes only the workspace project.
 */
package com.ibm.designer.prj.resources.commons;

import org.eclipse.core.resources.IProject;

/**
 * Told of designer projects that appear, go away or change.
 */
public interface ICommonDesignerProjectChangeListener {

	void designerProjectAdded(ICommonDesignerProject project);

	void designerProjectDeleted(IProject project);

	void designerProjectChanged(ICommonDesignerProject project);

	void designerProjectRegistryChanged(ICommonDesignerProject project);

	void designerDesignDataUpdated(ICommonDesignerProject project);

	void designerProjectPropertiesChanged(ICommonDesignerProject project);
}
