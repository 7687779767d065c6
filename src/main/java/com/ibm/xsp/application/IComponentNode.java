/*
 * Declares a single operation that rebuilds a UIComponent within a FacesContext, failing on
 * class-loading or instantiation errors.
 */
package com.ibm.xsp.application;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public interface IComponentNode {
    UIComponent restore(FacesContext facesContext) throws ClassNotFoundException, IllegalAccessException, InstantiationException;
}
