/*
 * Ties the event handler component to its renderer type in the constructor. saveState wraps the
 * parent's saved state in a one-element array, and restoreState unwraps it from slot 0.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIEventHandler;

import javax.faces.context.FacesContext;

public class XspEventHandler extends UIEventHandler {


    public static final String COMPONENT_TYPE = "com.ibm.xsp.EventHandler";


    public static final String RENDERER_TYPE = "com.ibm.xsp.EventHandler";


    public XspEventHandler() {
        super();
        setRendererType(RENDERER_TYPE);
    }


    @Override
    public void restoreState(FacesContext context, Object parentState) {
        Object[] values = (Object[]) parentState;
        super.restoreState(context, values[0]);
    }


    @Override
    public Object saveState(FacesContext context) {
        // The class adds no fields of its own, so the array only wraps the parent state.
        Object[] parentState = new Object[1];
        parentState[0] = super.saveState(context);
        return parentState;
    }
}
