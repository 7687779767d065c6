/*
 * Handles the "id" binding prefix: value and method bindings both keep only the first element
 * returned by ValueBindingUtil.splitFormula and resolve that name to a component's client id.
 */
package com.ibm.xsp.binding.id;

import com.ibm.xsp.binding.BindingFactory;
import com.ibm.xsp.util.ValueBindingUtil;

import javax.faces.application.Application;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

public class ClientIdBindingFactory implements BindingFactory {

    public static final String ID =  "id";
    
    public ClientIdBindingFactory() {
    }

    public String getPrefix() {
        return ID;
    }

    public ValueBinding createValueBinding(Application application, String expression) {
        String[] s = ValueBindingUtil.splitFormula(ID,expression);
        return new ClientIdValueBinding(s[0]);
    }

    /**
     * The params argument is ignored, since the client id method binding takes no arguments.
     */
    public MethodBinding createMethodBinding(Application application, String expression, Class[] params){
        String[] s = ValueBindingUtil.splitFormula(ID,expression);
        return new ClientIdMethodBinding(s[0]);
    }

}
