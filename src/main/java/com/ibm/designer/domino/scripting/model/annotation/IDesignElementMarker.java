package com.ibm.designer.domino.scripting.model.annotation;

import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;
import com.ibm.designer.prj.resources.commons.IDesignElement;

import org.eclipse.core.resources.IMarker;

/**
 * Marker tied to a design element and its project rather than only to a workspace resource.
 */
public interface IDesignElementMarker extends IMarker {
	
    /** get the design element with which this marker is associated */
    public IDesignElement getDesignElement();
    
    /** get the design domin with which this marker is associated */
    public ICommonDesignerProject getDesignDomain();

    
    /**
     * Sets the message to display  for the annotation
     * 
     * @param message
     */
    public void setMessage( String message );

}
