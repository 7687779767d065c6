package com.ibm.designer.prj.resources.commons;

import org.eclipse.core.resources.IProject;

/**
 * A project change listener that ignores every event; subclasses override the ones they need.
 */
public class DesignerProjectAdapter implements ICommonDesignerProjectChangeListener {

	/**
	 * Every body is empty, so a subclass that overrides one event still receives the others as
	 * no-ops.
	 */
	public void designerProjectAdded(ICommonDesignerProject project) {
	}

	public void designerProjectDeleted(IProject project) {
	}

	public void designerProjectChanged(ICommonDesignerProject project) {
	}

	public void designerProjectRegistryChanged(ICommonDesignerProject project) {
	}

	public void designerDesignDataUpdated(ICommonDesignerProject project) {
	}

	public void designerProjectPropertiesChanged(ICommonDesignerProject project) {
	}
}
