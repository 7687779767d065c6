/*
 * A component that holds a piece of literal text for its renderer, with no theme family, and saves
 * that text alongside the superclass state.
 */
package com.ibm.xsp.component;

import javax.faces.context.FacesContext;

public class UIPassThroughText extends UIOutputEx {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.UIPassThroughText";
    public static final String RENDERER_TYPE  = "com.ibm.xsp.PassThroughTextRenderer";
    
    private String _text;

    public UIPassThroughText() {
        setRendererType(RENDERER_TYPE);
    }

    /**
     * Calls the no-argument constructor first so the renderer type is set before the text.
     */
    public UIPassThroughText(String text) {
        this();
        setText(text);
    }
    
    public String getStyleKitFamily() {
        return null;
    }

    public void setText(String text) {
        _text = text;
    }
    
    public String getText() {
        return _text;
    }
    
    public Object saveState(FacesContext context) {
        // Slot 0 is the superclass state and slot 1 the text; restoreState reads them back in that
        // order.
        Object[] state = new Object[2];
        state[0] = super.saveState(context);
        state[1] = _text;
        return state;
    }

    public void restoreState(FacesContext context, Object value) {
        Object[] state = (Object[])value;
        super.restoreState(context, state[0]);
        _text = (String)state[1];
    }
}
