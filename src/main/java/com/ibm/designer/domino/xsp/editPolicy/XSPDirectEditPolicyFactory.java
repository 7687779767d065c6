/*
 * Supplies a direct edit policy for a control only when its registered properties enable direct
 * edit and name the attribute to edit. The policy is offered under the key returned by getKey.
 */
package com.ibm.designer.domino.xsp.editPolicy;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.properties.api.ControlProperties;
import com.ibm.designer.domino.xsp.properties.XFacesControlPropertiesRegistry;
import com.ibm.designer.domino.xsp.utils.XFacesKeyUtil;
import com.ibm.etools.xve.viewer.EditPolicyFactory;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;

public class XSPDirectEditPolicyFactory implements EditPolicyFactory
{
    public Object getKey()
    {
        return "DirectEditPolicy";
    }
     
    public EditPolicy createEditPolicy(EditPart part)
    {
    	XPagesKey key = XFacesKeyUtil.getKeyForEditPart(part);
    	if (key != null) {
    		ControlProperties props = XFacesControlPropertiesRegistry.getInstance().getControlProperties(key);
    		if (props != null && props.hasDirectEdit()) {
    			String attrName = props.getDirectEditAttr();
    			if (attrName != null) {    				  
    				return new XSPDirectEditPolicy(attrName);
    			}
    		}       		    	
    	}
    	// Null when the part has no key, no properties, direct edit turned off, or no attribute
    	// name, so such parts get no direct edit policy.
    	return null;	
    }
}
