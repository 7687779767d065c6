package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIViewColumn;

import javax.faces.context.FacesContext;

/**
 * Column of a view panel.
 * Each property is either set directly or taken from its value binding.
 */
public class XspViewColumn extends UIViewColumn {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.ViewColumn";

    public static final String RENDERER_TYPE = "com.ibm.xsp.Column";


    public XspViewColumn() {
        super();
        setRendererType(RENDERER_TYPE);
    }

    @Override
    public Object saveState(FacesContext context) {
        // Wraps the superclass state in a one-slot array so the layout matches the other
        // components. restoreState expects this array, not the bare superclass state.
        Object[] values = new Object[1];
        values[0] = super.saveState(context);
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
    }
}
