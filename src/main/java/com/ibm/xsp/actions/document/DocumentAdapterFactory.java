/*
 * Supplies the DocumentAdapter to use for a given store object.
 */
package com.ibm.xsp.actions.document;

import javax.faces.context.FacesContext;

public interface DocumentAdapterFactory {

    public DocumentAdapter createDocumentAdapter(FacesContext context, Object store);
    
}
