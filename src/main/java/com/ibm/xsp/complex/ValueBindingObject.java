package com.ibm.xsp.complex;

import javax.faces.el.ValueBinding;

/**
 * An object whose properties may be value bindings.
 */
public interface ValueBindingObject {

    /**
     * Returns the binding of the named property, or null when it has none.
     */
    ValueBinding getValueBinding(String name_p);
    void setValueBinding(String name_p, ValueBinding valueBinding_p);
}
