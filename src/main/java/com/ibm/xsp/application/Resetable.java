/*
 * Contract for objects that can reset their state for a given Faces request context.
 */
package com.ibm.xsp.application;

import javax.faces.context.FacesContext;

public interface Resetable {
    public void resetState(FacesContext facesContext);
}
