/*
 * Holds the state an events editor carries between its parts: the event property being edited, its
 * EventsModel, the designer project, the GEF command stack for undoable edits, and a platform
 * string, all set through the constructor or through setters.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.xsp.registry.FacesProperty;

import org.eclipse.gef.commands.CommandStack;

public class EventsData {

    private FacesProperty currentProperty = null;
    private EventsModel model = null;
    private IDominoDesignerProject project = null;
    private CommandStack commandStack = null;
    
    /**
     * No default: it stays null until the constructor or setPlatform supplies it.
     */
    private String platform;

    /**
     * Leaves every field null; callers fill them through the setters before use.
     */
    public EventsData() {
      
    }
    
    
    public EventsData(FacesProperty property, EventsModel model,
            IDominoDesignerProject proj, CommandStack commandStack, String platform) {
        this.currentProperty = property;
        this.model = model;
        this.project = proj;
        this.commandStack = commandStack;
        this.platform = platform;
    }

    public CommandStack getCommandStack() {
        return commandStack;
    }   
    public EventsModel getModel() {
        return model;
    }
    public FacesProperty getCurrentProperty() {
        return currentProperty;
    }
    public IDominoDesignerProject getProject() {
        return project;
    }    
    
    public void setCommandStack(CommandStack commandStack) {
        this.commandStack = commandStack;
    }
    public void setModel(EventsModel model) {
        this.model = model;
    }
    public void setCurrentProperty(FacesProperty currentProperty) {
        this.currentProperty = currentProperty;
    }
    public void setProject(IDominoDesignerProject project) {
        this.project = project;
    }
    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    } 
    
}
