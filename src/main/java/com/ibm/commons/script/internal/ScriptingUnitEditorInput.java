/*
 * Eclipse editor input for script text held in memory rather than in a file: callers set and read
 * the contents, and adapter lookups go to the UI controller given at construction. It reports a
 * fixed name, no image, tooltip or persistence, and that it does not exist. After dispose, adapter
 * lookups return null.
 */
package com.ibm.commons.script.internal;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ScriptingUnitEditorInput implements IEditorInput {
    private static final String DEFAULT_UNIT_NAME = "unit.lwpd"; //$NON-NLS-1$
	private IAdaptable           uiController;
    private String               scriptContents = null;

    public ScriptingUnitEditorInput(IAdaptable uiController) {
        this.uiController = uiController;
    }
    
    public void setScriptContents(String scriptContents) {
        this.scriptContents = scriptContents;
    }
    
    public String getScriptContents() {
        return scriptContents;
    }
    
	/**
	 * Returning false tells the workbench there is no backing resource, so the input stays out of
	 * the recently opened list.
	 */
	public boolean exists() { return false; }

    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    public String getName() { 
        return DEFAULT_UNIT_NAME;
    }
    
	/**
	 * For example, "main" becomes "main.lwpd", "a.js" stays unchanged, and null gives the default
	 * name.
	 */
	private String safeName(String name) { 
	    if (name==null)
	        name = DEFAULT_UNIT_NAME;
	    else if (name.indexOf('.') == -1)
			name += ".lwpd"; //$NON-NLS-1$
		return name;
	}
	
	/**
	 * A null persistable means the workbench cannot restore this editor in a later session.
	 */
	public IPersistableElement getPersistable() { return null; }

	public String getToolTipText() { return null; }
	
	/**
	 * Returns the given adapter class for this editor input.
	 */
	public Object getAdapter(Class c) {
	    // The null check covers inputs that have been disposed.
	    return uiController==null ? null : uiController.getAdapter(c);
	}
	
	public IAdaptable getUiController() {
	    return uiController;
	}
	
    public void dispose() {
        uiController = null;
    }
}
