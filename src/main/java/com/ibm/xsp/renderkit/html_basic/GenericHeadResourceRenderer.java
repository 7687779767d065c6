/*
 * Renders a generic head resource as one element whose tag name and attributes come from the
 * resource. Each parameter with a non-empty name becomes an attribute, and the element has no body
 * and is followed by a line break.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.complex.Parameter;
import com.ibm.xsp.render.ResourceRenderer;
import com.ibm.xsp.resource.GenericHeadResource;
import com.ibm.xsp.resource.Resource;
import com.ibm.xsp.util.JSUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class GenericHeadResourceRenderer extends ResourceRenderer {
    public GenericHeadResourceRenderer() {
    }
    
    public void encodeResource( FacesContext context, UIComponent component, Resource resource) throws IOException { 
        GenericHeadResource res = (GenericHeadResource)resource;
        ResponseWriter w = context.getResponseWriter();
        String tag = res.getTagName();
        // An empty or null tag name skips all output, including the line break.
        if(StringUtil.isNotEmpty(tag)) {
            w.startElement(tag, component);
            List attrs = res.getAttributes();
            if(attrs!=null) {
                for(Iterator ita=attrs.iterator(); ita.hasNext(); ) {
                    Parameter param = (Parameter)ita.next();
                    String name = param.getName();
                    // Unnamed parameters are skipped. The name is also passed as the property name
                    // for writeAttribute.
                    if(StringUtil.isNotEmpty(name)) {
                        String value = param.getValue();
                        // A null value is written as an empty string, e.g. a parameter "async"
                        // with no value gives async="".
                        if(value==null) {
                            value = "";
                        }
                        w.writeAttribute(name, value, name);
                    }
                }
            }
            w.endElement(tag);
            JSUtil.writeln(w);
        }
    }
}
