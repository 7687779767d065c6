/*
 * Declares a setter and getter through which a binding object is tied to a UIComponent.
 */
package com.ibm.xsp.binding;

import javax.faces.component.UIComponent;

public interface ComponentBindingObject {
    void setComponent(UIComponent component);
    UIComponent getComponent();
}
