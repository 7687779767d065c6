/*
 * Represents a component whose one property, eventName, comes from a local value or else from its
 * value binding, and is saved and restored together with the superclass state in a two-slot array.
 */
package com.ibm.xsp.component.xp;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Client-side handler of an event of the hosting platform.
 * Each property is either set directly or taken from its value binding.
 */
public class XspPlatformEvent extends UIComponentBase {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.PlatformEvent";

    public static final String RENDERER_TYPE = "com.ibm.xsp.PlatformEvent";

    private String eventName;

    public XspPlatformEvent() {
        super();
        setRendererType(RENDERER_TYPE);
    }

    @Override
    public String getFamily() {
        // The family is the same string as the component type; JSF looks up renderers by family
        // together with renderer type, so both must match the renderer registration.
        return COMPONENT_TYPE;
    }

    public String getEventName() {
        if (null != this.eventName) {
            return this.eventName;
        }
        ValueBinding vb = getValueBinding("eventName"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state and slot 1 holds eventName, the order that
        // restoreState reads.
        Object[] values = new Object[2];
        values[0] = super.saveState(context);
        values[1] = eventName;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        this.eventName = (String) values[1];
    }
}
