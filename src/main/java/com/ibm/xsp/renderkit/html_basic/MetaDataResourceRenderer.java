/*
 * Writes a MetaDataResource as a meta element. Name, content, scheme, http-equiv, lang and dir are
 * each written only when non-empty, followed by the resource's extra attrs, then the element is
 * closed and a line break written.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.render.ResourceRenderer;
import com.ibm.xsp.resource.MetaDataResource;
import com.ibm.xsp.resource.Resource;
import com.ibm.xsp.util.JSUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class MetaDataResourceRenderer extends ResourceRenderer {
    
    protected static final String META = "meta";

    public MetaDataResourceRenderer() {
    }
    
    @Override
    public void encodeResource( FacesContext context, UIComponent component, Resource resource) throws IOException { 
        MetaDataResource res = (MetaDataResource)resource;
        ResponseWriter w = context.getResponseWriter();
        // Opened unconditionally, so a resource with every field empty still produces a bare meta
        // tag.
        w.startElement(META, component);

        String name = res.getName();
        if (StringUtil.isNotEmpty(name)) {
            w.writeAttribute("name", name, null);
        }

        String content = res.getContent();
        if (StringUtil.isNotEmpty(content)) {
            w.writeAttribute("content", content, null);
        }

        String scheme = res.getScheme();
        if (StringUtil.isNotEmpty(scheme)) {
            w.writeAttribute("scheme", scheme, null);
        }

        // The httpEquiv property is written under the hyphenated HTML name http-equiv.
        String httpEquiv = res.getHttpEquiv();
        if (StringUtil.isNotEmpty(httpEquiv)) {
            w.writeAttribute("http-equiv", httpEquiv, null);
        }

        String lang = res.getLang();
        if (StringUtil.isNotEmpty(lang)) {
            w.writeAttribute("lang", lang, null);
        }

        String dir = res.getDir();
        if (StringUtil.isNotEmpty(dir)) {
            w.writeAttribute("dir", dir, null);
        }

        // Now handle any additional attributes for this meta tag.
        AttrsUtil.encodeAttrs(context, w, res);

        // Closed after the extra attrs, because they must go onto the still-open start tag.
        w.endElement(META);
        JSUtil.writeln(w);
    }
}
