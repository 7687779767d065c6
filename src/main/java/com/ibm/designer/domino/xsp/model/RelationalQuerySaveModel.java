package com.ibm.designer.domino.xsp.model;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Relational query save model. Saving is currently a no-op.
 */
public class RelationalQuerySaveModel implements ISaveableModel {

	/**
	 * Does nothing, so saving through the adapter never writes anything for this model.
	 */
	public void save(IProgressMonitor monitor) {
	}
}
