package com.ibm.jscript.editor;

import org.eclipse.ui.IWorkbenchPart;

/**
 * 
 * Allows for accessing the workbench part which hosts the editor.
 *
 */
@Deprecated
public interface IHostWorkbenchPartProvider 
{
    /**
     * Returns the workbench part that hosts the editor; the interface is deprecated.
     */
    IWorkbenchPart getHostWorkbenchPart();
}
