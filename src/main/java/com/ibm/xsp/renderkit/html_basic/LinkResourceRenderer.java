/*
 * Writes a LinkResource as an HTML link element. Each of its thirteen standard attributes is
 * written only when non-empty. The resource's extra attrs follow, then the element is closed and a
 * line break written.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.render.ResourceRenderer;
import com.ibm.xsp.resource.LinkResource;
import com.ibm.xsp.resource.Resource;
import com.ibm.xsp.util.JSUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class LinkResourceRenderer extends ResourceRenderer {
    
    protected static final String LINK = "link";

    public LinkResourceRenderer() {
    }
    
    @Override
    public void encodeResource( FacesContext context, UIComponent component, Resource resource) throws IOException { 
        // The cast means a resource of any other type throws ClassCastException.
        LinkResource res = (LinkResource)resource;
        ResponseWriter w = context.getResponseWriter();
        // The element is opened before any check, so a resource with every field empty still
        // produces a bare link tag.
        w.startElement(LINK, component);
        
        String charset = res.getCharset(); 
        if (StringUtil.isNotEmpty(charset)) {
            w.writeAttribute("charset", charset, null);
        }

        String href = res.getHref(); 
        if (StringUtil.isNotEmpty(href)) {
            w.writeAttribute("href", href, null);
        }

        String hreflang = res.getHreflang(); 
        if (StringUtil.isNotEmpty(hreflang)) {
            w.writeAttribute("hreflang", hreflang, null);
        }

        String media = res.getMedia(); 
        if (StringUtil.isNotEmpty(media)) {
            w.writeAttribute("media", media, null);
        }

        String rel = res.getRel(); 
        if (StringUtil.isNotEmpty(rel)) {
            w.writeAttribute("rel", rel, null);
        }

        String rev = res.getRev(); 
        if (StringUtil.isNotEmpty(rev)) {
            w.writeAttribute("rev", rev, null);
        }

        String target = res.getTarget(); 
        if (StringUtil.isNotEmpty(target)) {
            w.writeAttribute("target", target, null);
        }

        String type = res.getType(); 
        if (StringUtil.isNotEmpty(type)) {
            w.writeAttribute("type", type, null);
        }

        // The styleClass property is written under the HTML name class.
        String styleClass = res.getStyleClass(); 
        if (StringUtil.isNotEmpty(styleClass)) {
            w.writeAttribute("class", styleClass, null);
        }

        String dir = res.getDir(); 
        if (StringUtil.isNotEmpty(dir)) {
            w.writeAttribute("dir", dir, null);
        }

        // The id is written exactly as stored on the resource, not converted to a client id.
        String id = res.getId(); 
        if (StringUtil.isNotEmpty(id)) {
            w.writeAttribute("id", id, null);
        }

        String style = res.getStyle(); 
        if (StringUtil.isNotEmpty(style)) {
            w.writeAttribute("style", style, null);
        }

        String title = res.getTitle(); 
        if (StringUtil.isNotEmpty(title)) {
            w.writeAttribute("title", title, null);
        }

        // Now handle any additional attributes for this link.
        AttrsUtil.encodeAttrs(context, w, res);

        // Closed only after the extra attrs, since attributes can be written only while the start
        // tag is open.
        w.endElement(LINK);
        JSUtil.writeln(w);
    }
}
