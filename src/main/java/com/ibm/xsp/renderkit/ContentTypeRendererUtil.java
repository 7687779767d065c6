/*
 * Writes content to a ResponseWriter according to its content type. Text and HTML are handled
 * directly, and any other type is offered to the ContentTypeRenderer services registered with the
 * application.
 */
package com.ibm.xsp.renderkit;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.application.ApplicationEx;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class ContentTypeRendererUtil {

    public static final String SERVICE = "com.ibm.xsp.renderkit.ContentTypeRenderer";
    public static final String TEXT = "text";
    public static final String HTML = "html";
    
    /**
     * An empty contentType counts as text, so the content is escaped by writeText. Types are
     * compared ignoring case, so "HTML" and "html" take the same branch.
     */
    public static void render(FacesContext context,UIComponent component,ResponseWriter writer,String contentType,String content) throws IOException {
        if(StringUtil.isEmpty(contentType) || contentType.equalsIgnoreCase(TEXT)) {
            writer.writeText(content, "value");
            return;
        }
        if(contentType.equalsIgnoreCase(HTML)) {
            writer.write(encodeHtml(content));
            return;
        }
        
        // Try to find the content type
        List renderers = ((ApplicationEx)context.getApplication()).findServices(SERVICE);
        if(!renderers.isEmpty()) {
            for(Iterator it = renderers.iterator(); it.hasNext(); ) {
                ContentTypeRenderer r = (ContentTypeRenderer)it.next();
                if(r.render(context, component, writer, contentType, content)) {
                    return;
                }
            }
        }
    }
    
    public static String encodeHtml(String html) {
        return html;
    }
}
