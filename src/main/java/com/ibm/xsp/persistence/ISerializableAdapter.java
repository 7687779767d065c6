/*
 * Declares a converter that reports whether it handles an object and turns it into a serializable
 * form and back, given a FacesContext and, on the way back, a parent component.
 */
package com.ibm.xsp.persistence;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public interface ISerializableAdapter {
    public boolean canSerializeObject(Object o);
    public Object objectToSerializable(FacesContext context, Object o);
    public Object objectFromSerializable(FacesContext context, UIComponent parent, Object o);
}
