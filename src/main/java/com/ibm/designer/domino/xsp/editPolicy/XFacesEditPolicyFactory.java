/*
 * Chooses the edit policy for an edit part by looking up a factory registered under the part's
 * XPages key and delegating to it. Parts with no registered factory get an XFacesLayoutEditPolicy.
 */
package com.ibm.designer.domino.xsp.editPolicy;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.utils.XFacesKeyUtil;
import com.ibm.etools.xve.editpolicies.LayoutEditPolicyFactory;
import com.ibm.etools.xve.viewer.EditPolicyFactory;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;

public class XFacesEditPolicyFactory extends LayoutEditPolicyFactory {
		
	
	public XFacesEditPolicyFactory() {		
		super();
	}

    public EditPolicy createEditPolicy(EditPart part) 
    {    	
        // The key may be null. The registry refuses null keys at registration, so the lookup then
        // finds nothing and the default policy follows.
        XPagesKey key = XFacesKeyUtil.getKeyForEditPart(part);
        
        EditPolicyFactory ret = XFacesEditPolicyFactoryRegistry.getInstance().getEditPolicyFactory(key);                        
        
        if (ret != null) {
            return ret.createEditPolicy(part);            	                        
        }                

        return new XFacesLayoutEditPolicy();
    }

}
