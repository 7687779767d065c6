package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIInputHidden;

import javax.faces.context.FacesContext;

/**
 * Hidden input of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspInputHidden extends UIInputHidden {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.InputHidden";

    public static final String RENDERER_TYPE = "com.ibm.xsp.Hidden";


    public XspInputHidden() {
        super();
        setRendererType(RENDERER_TYPE);
    }

    /**
     * The superclass state is wrapped in a one-element array so that restoreState can unwrap it at
     * index 0.
     */
    @Override
    public Object saveState(FacesContext context) {
        Object[] values = new Object[1];
        values[0] = super.saveState(context);
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        // Expects the array built by saveState; any other state fails the cast.
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
    }
}
