/*
 * Declares a factory that turns expression strings into value or method bindings for an
 * Application, and reports a prefix string.
 */
package com.ibm.xsp.binding;

import javax.faces.application.Application;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

public interface BindingFactory {
    String getPrefix();
    ValueBinding createValueBinding(Application a, String expression);
    MethodBinding createMethodBinding(Application a, String expression, Class[] paramTypes);
}
