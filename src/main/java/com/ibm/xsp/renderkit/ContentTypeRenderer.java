/*
 * Contract for pluggable renderers that handle some content types: each reports the types it
 * supports and renders content, returning whether it wrote anything.
 */
package com.ibm.xsp.renderkit;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public interface ContentTypeRenderer {
    
    public String[] getContentTypes();
    
    /**
     * @return true if the content was rendered
     */
    public boolean render(FacesContext context,UIComponent component,ResponseWriter writer,String type,String content) throws IOException;

}
