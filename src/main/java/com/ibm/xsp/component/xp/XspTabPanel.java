package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UITabPanel;

import javax.faces.context.FacesContext;

/**
 * One tab of a tabbed panel.
 * Each property is either set directly or taken from its value binding.
 */
public class XspTabPanel extends UITabPanel {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.TabPanel";

    public static final String RENDERER_TYPE = "com.ibm.xsp.TabPanel";


    public XspTabPanel() {
        super();
        setRendererType(RENDERER_TYPE);
    }

    @Override
    public Object saveState(FacesContext context) {
        // This class adds no attributes, yet it still wraps the superclass state in a one-slot
        // array, which restoreState unwraps.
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
