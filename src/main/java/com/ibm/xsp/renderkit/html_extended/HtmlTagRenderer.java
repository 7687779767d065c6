/*
 * Base for renderers that wrap a component in one HTML element: encodeBegin opens the element
 * named by the subclass and writes its id and attributes, and encodeEnd closes it. Subclasses pass
 * the element name and the attribute names to write, and encodeAllAttributes can be overridden to
 * change that set. Both encode methods return without output when the writer is the Ajax null
 * writer or the component is not rendered, which keeps each start tag paired with its end tag.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.UIComponentTag;
import com.ibm.xsp.renderkit.dojo.DojoUtil;
import com.ibm.xsp.renderkit.dojo.FacesDojoRenderer;
import com.ibm.xsp.renderkit.html_basic.AttrsUtil;
import com.ibm.xsp.util.JSUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Abstract html component renderer.
 */
public abstract class HtmlTagRenderer extends HtmlBasicRenderer implements FacesDojoRenderer {
    
    protected void encodeBegin(FacesContext context, UIComponent component, String elementName, String[] attributes) throws IOException {
        if(context==null || component==null) {
            throw new NullPointerException();
        }
        ResponseWriter responseWriter = context.getResponseWriter();
        if(responseWriter==null) {
            throw new NullPointerException();
        }
        // During Ajax, nothing is encoded when the response will be thrown away
        if(AjaxUtil.isAjaxNullResponseWriter(responseWriter)) {
        	return; 
        }
        if(!component.isRendered()) {
        	return;
        }
        UIComponentTag ct = null;
        if(component instanceof UIComponentTag) {
            ct = (UIComponentTag)component;
        }
        // The element is started before writeId and any attribute call, since attributes attach to
        // the start tag that is still open.
        responseWriter.startElement(elementName, component);
        
        // An id is required when dojo attributes were added
        boolean needsId = false;
        // Only UIComponentTag components are checked, and a non-null result from
        // DojoUtil.addDojoAttributes sets needsId, which is passed on to writeId.
        if(ct!=null && DojoUtil.addDojoAttributes(context, ct)!=null) {
            needsId = true;
        }
        writeId(responseWriter, context, component, needsId);
        
        encodeAllAttributes(context, component, responseWriter, attributes);

        // Attrs
        if(component instanceof FacesAttrsObject) {
            // Entries from the component's attrs list are written after the fixed attributes,
            // while the start tag is still open.
            AttrsUtil.encodeAttrs(context, responseWriter,(FacesAttrsObject)component);
        }
        
    }
    
    protected void encodeAllAttributes(FacesContext context, UIComponent component, ResponseWriter responseWriter, String[] attributes) throws IOException {
        // attributes must not be null; each name goes to writeAttribute in array order, then the
        // inherited HTML attributes follow.
        for(int i=0; i<attributes.length; i++) {
            writeAttribute(responseWriter, component, attributes[i]);
        }
        encodeHtmlAttributes(responseWriter, component);
    }
    
    protected void encodeEnd(FacesContext context, UIComponent component, String elementName) throws IOException {
        if(context==null || component==null) {
            throw new NullPointerException();
        }
        ResponseWriter responseWriter = context.getResponseWriter();
        if(responseWriter==null) {
            throw new NullPointerException();
        }
        // During Ajax, nothing is encoded when the response will be thrown away
        if(AjaxUtil.isAjaxNullResponseWriter(responseWriter)) {
        	return; 
        }
        if(!component.isRendered()) {
        	return;
        }
        // elementName must match the name given to encodeBegin, and JSUtil.writeTextln then writes
        // to the same writer after the closing tag.
        responseWriter.endElement(elementName);
        JSUtil.writeTextln(responseWriter);
    }

}
