package com.ibm.commons.script;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Script resources hosting objects could be backed by a workbench object.  By implementing this
 * interface, they could provide the backing workbench object to be used by the scripting framework.
 * 
 */
public interface IHostWorkbenchPartProvider {

	/**
	 * Returns the workbench part the scripting framework treats as the host; may be null if the
	 * host has no backing part.
	 */
	public IWorkbenchPart getHostWorkbenchPart();
}
