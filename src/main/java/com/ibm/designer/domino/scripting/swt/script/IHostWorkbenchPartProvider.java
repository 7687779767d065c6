/*
 * Declares a single accessor for the hosting Eclipse workbench part.
 */
package com.ibm.designer.domino.scripting.swt.script;

import org.eclipse.ui.IWorkbenchPart;

public interface IHostWorkbenchPartProvider {
    IWorkbenchPart getHostWorkbenchPart();

}
