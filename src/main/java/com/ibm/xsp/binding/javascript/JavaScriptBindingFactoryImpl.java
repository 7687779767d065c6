/*
 * Handles the "javascript" binding prefix. ValueBindingUtil.parseSimpleExpression extracts the
 * script text, which becomes a server-side JavaScript value or method binding.
 */
package com.ibm.xsp.binding.javascript;

import com.ibm.xsp.binding.BindingFactory;
import com.ibm.xsp.util.ValueBindingUtil;

import javax.faces.application.Application;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

public class JavaScriptBindingFactoryImpl implements BindingFactory {
    
    public static final String JAVASCRIPT = "javascript";
    
    /**
     * Constructor
     */
    public JavaScriptBindingFactoryImpl() {
        super();
    }

    public String getPrefix() {
        return JAVASCRIPT;
    }
    
    public ValueBinding createValueBinding(Application application, String ref) {
        String formula = ValueBindingUtil.parseSimpleExpression(ref);
        return new JavaScriptValueBinding(formula);
    }

    /**
     * The parameter types are passed through so the method binding can save them with its state
     * and show them in toString.
     */
    public MethodBinding createMethodBinding(Application application, String ref, Class[] params) {
        String formula = ValueBindingUtil.parseSimpleExpression(ref);
        return new JavaScriptMethodBinding(formula,params);
    }
}
