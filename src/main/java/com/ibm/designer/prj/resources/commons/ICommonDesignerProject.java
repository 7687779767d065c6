package com.ibm.designer.prj.resources.commons;

import org.eclipse.core.resources.IProject;

/**
 * A workspace project that holds a page design.
 */
public interface ICommonDesignerProject {

	/**
	 * The workspace project itself; removal events carry only this, not the designer project.
	 */
	IProject getProject();

	/**
	 * The design elements of a meta-model (e.g. "metamodel.xpages"), optionally filtered and
	 * sorted. The reference and the flag are kept for callers that pass them; a null filter keeps
	 * every element in file-system order.
	 */
	IDesignElement[] getDesignElements(String metaModelId, String reference, boolean includeHidden, IDesignElementFilter filter)
			throws DesignerProjectException;
}
