package com.ibm.xsp.actions.client;

import com.ibm.xsp.binding.MethodBindingEx;

import javax.faces.context.FacesContext;
import javax.faces.el.MethodNotFoundException;

/**
 * A simple action that runs in the browser: invoking it gives the client script of an event
 * handler.
 */
public abstract class AbstractClientSimpleAction extends MethodBindingEx {

    /**
     * Invoking gives the client script as a String rather than a navigation outcome.
     */
    @Override
    public Class getType(FacesContext context) throws MethodNotFoundException {
        return String.class;
    }
}
