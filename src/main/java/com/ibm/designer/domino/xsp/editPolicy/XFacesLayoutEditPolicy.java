package com.ibm.designer.domino.xsp.editPolicy;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.properties.api.ControlProperties;
import com.ibm.designer.domino.xsp.properties.DefaultControlProperties;
import com.ibm.designer.domino.xsp.properties.XFacesControlPropertiesRegistry;
import com.ibm.designer.domino.xsp.utils.XFacesKeyUtil;
import com.ibm.etools.xve.editpart.ElementEditPart;
import com.ibm.etools.xve.editpolicies.DefaultLayoutEditPolicy;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;

/**
 * Default edit policy for selection of elements.  If the control properties mark the control as resizable, the policy will be
 * either a XFacesResizableEditPolicy, or a NonStyledResizableEditPolicy, depending on whether or not
 * the control uses the style attribute for its height and width.
 * 
 */
public class XFacesLayoutEditPolicy extends DefaultLayoutEditPolicy {        
			
	public XFacesLayoutEditPolicy() {
	}    
	
	/**
	 * Dropping is completely handled by XFacesDropCommand, and does not use this.
	 * This same functionality is handled by {@link com.ibm.designer.domino.xsp.editPolicy.XFacesDropEditPolicy}
	 */
	protected Command getAddCommand(Request request) {		
		// Null means this policy produces no add command.
		return null;
	}
	
    protected EditPolicy createChildEditPolicy(EditPart child) 
    {
    	// Only element parts with a key and a matching policy get a custom policy; all other parts
    	// get the fallback at the end.
    	if (child instanceof ElementEditPart) {
    		XPagesKey key = XFacesKeyUtil.getKeyForEditPart(child);    	
    		NonResizableEditPolicy rep = null;
    	
	    	if (key != null) {
	    		ControlProperties controlProperties = XFacesControlPropertiesRegistry.getInstance().getControlProperties(key);
    			if (controlProperties == null){
    				// Controls without registered properties use the defaults.
    				controlProperties = new DefaultControlProperties();
    			}
    		
    			if (controlProperties.isResizable()) {
			        if(controlProperties.usesStyleTagForHeightAndWidth()) {
			        	rep = new XFacesResizableEditPolicy();
			        }
			        else {				         
				        rep = new NonStyledResizableEditPolicy();
				    }
				    
				    // Starts with no directions; width allows east-west and height allows
				    // north-south. With neither, the mask stays 0, so no resizing.
				    int resizeDirections = 0;  				
				    if(controlProperties.hasWidth()) {
					    resizeDirections |= PositionConstants.EAST_WEST;
				    }
				    if(controlProperties.hasHeight()) {				    
				    	resizeDirections |= PositionConstants.NORTH_SOUTH;
				    }			    	
				    
				    ((ResizableEditPolicy)rep).setResizeDirections(resizeDirections);		        
				}
    			else if (controlProperties.showsSelectionHandles()) {
    				// Shows handles without resizing. Controls that are neither resizable nor show
    				// handles get the fallback.
    				rep = new XFacesNonResizableEditPolicy();
    			}		
	    		
	    		// Every policy created above is a ResizableEditPolicy, so the drag setting is
	    		// applied to each of them.
	    		if (rep instanceof ResizableEditPolicy) {
	    			((ResizableEditPolicy)rep).setDragAllowed(controlProperties.isDragAllowed());	    			
	    		}
    		
	    		if (rep != null) {
	    			return rep;
	    		}
    		}
    	}    	
    	// Fallback: no handles and no dragging.
    	return new NonResizableEditPolicy() {
    		
    		protected List createSelectionHandles() {
    			return Collections.EMPTY_LIST;
    		}
    		
    		public boolean isDragAllowed() {
    			return false;
    		}
    	};
    		
    }
    
}
