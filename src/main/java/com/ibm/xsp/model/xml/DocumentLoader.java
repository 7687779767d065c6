/*
 * Contract for loading and saving DOM documents named by a source string, reporting read-only
 * status per source, and exposing a unique id.
 */
package com.ibm.xsp.model.xml;

import com.ibm.xsp.FacesExceptionEx;

import javax.faces.context.FacesContext;

import org.w3c.dom.Document;

public interface DocumentLoader {
    public Document load(FacesContext context, String src) throws FacesExceptionEx;

    public void save(FacesContext context, String src, Document doc) throws FacesExceptionEx;
    
    public boolean isReadonly(FacesContext context, String src);
    
    public String getUniqueId();
}
