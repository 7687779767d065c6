/*
 * Contract for a model that persists itself, given a progress monitor.
 */
package com.ibm.designer.domino.xsp.model;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISaveableModel {

	public void save(IProgressMonitor monitor);
}
