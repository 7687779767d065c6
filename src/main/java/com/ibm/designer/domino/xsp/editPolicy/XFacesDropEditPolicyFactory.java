package com.ibm.designer.domino.xsp.editPolicy;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.properties.api.ControlProperties;
import com.ibm.designer.domino.xsp.properties.XFacesControlPropertiesRegistry;
import com.ibm.designer.domino.xsp.utils.XFacesKeyUtil;
import com.ibm.etools.xve.editpolicies.DropEditPolicyFactory;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;

/**
 * Factory for the XFacesDropEditPolicy
 * Handles dropping onto components, by determining if the drag is enabled
 * for the component we are dropping onto.
 * 
 *
 */
public class XFacesDropEditPolicyFactory extends DropEditPolicyFactory
{
    public EditPolicy createEditPolicy(EditPart part)
    {
        // A policy is always returned; only the drag flag depends on the control's properties.
        XFacesDropEditPolicy ep = new XFacesDropEditPolicy();
        XPagesKey key = XFacesKeyUtil.getKeyForEditPart(part);
        if (key != null)
        {
            ControlProperties props = XFacesControlPropertiesRegistry.getInstance().getControlProperties(key);
            if (props != null)
            {
            	// When there is no key or no properties, the default of true is kept.
            	ep.setIsDragAllowed(props.isDragAllowed());
            }
        }
        return ep;        
    }
}
