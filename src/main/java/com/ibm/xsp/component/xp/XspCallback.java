/*
 * Wraps the UICallback component and fixes its renderer type in the constructor. saveState nests
 * the parent's saved state inside a one-element array, and restoreState unwraps it, so the two
 * methods must keep the same single-slot layout.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UICallback;

import javax.faces.context.FacesContext;

public class XspCallback extends UICallback {


    public static final String COMPONENT_TYPE = "com.ibm.xsp.Callback";


    public static final String RENDERER_TYPE = "com.ibm.xsp.Include";


    public XspCallback() {
        super();
        setRendererType(RENDERER_TYPE);
    }


    @Override
    public void restoreState(FacesContext context, Object parentState) {
        // Only slot 0 is read, and it holds whatever super.saveState returned.
        Object[] values = (Object[]) parentState;
        super.restoreState(context, values[0]);
    }


    @Override
    public Object saveState(FacesContext context) {
        Object[] parentState = new Object[1];
        parentState[0] = super.saveState(context);
        return parentState;
    }
}
