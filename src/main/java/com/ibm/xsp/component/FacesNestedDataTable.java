/*
 * Declares the one lookup a nested data table exposes: the client id of its enclosing outer table.
 */
package com.ibm.xsp.component;

import javax.faces.context.FacesContext;

public interface FacesNestedDataTable {
    
    public String getOuterTableClientId(FacesContext context);
}
