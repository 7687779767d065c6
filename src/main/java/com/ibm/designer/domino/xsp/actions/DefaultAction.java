package com.ibm.designer.domino.xsp.actions;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.xsp.registry.FacesRegistry;

import org.eclipse.jface.action.Action;

/**
 * Base JFace action that can hold a designer project for the commands it creates.
 */
public class DefaultAction extends Action  {
    
    private IDominoDesignerProject _project;

    /**
     * Create a new DefaultAction with no associated project
     */
    public DefaultAction() {
        
    }
    
    /**
     * Create a new DefaultAction with the specified name
     * @param text
     */
    public DefaultAction(String text) {
        super(text);
    }
    
    /**
     * Set the IDominoDesignerProject which can be consulted by the
     * command
     * @param project
     */
    public void setDesignerProject(IDominoDesignerProject project) {
        _project = project;
    }
    
    /**
     * Null until setDesignerProject is called.
     */
    public IDominoDesignerProject getDesignerProject() {
        return _project;
    }
    
    public FacesRegistry getFacesRegistry() {
        // Throws NullPointerException if no project has been set.
        return _project.getFacesRegistry();
    }
}
