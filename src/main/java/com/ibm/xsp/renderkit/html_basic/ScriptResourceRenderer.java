package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.render.ResourceRenderer;
import com.ibm.xsp.resource.Resource;
import com.ibm.xsp.resource.ScriptResource;
import com.ibm.xsp.util.JSUtil;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer of a client-side script resource (the page's client script, a script library): a script tag with its
 * source or its contents. A server-side script library is loaded by the server and not written.
 */
public class ScriptResourceRenderer extends ResourceRenderer {

    @Override
    public void encodeResource(FacesContext context, UIComponent component, Resource resource) throws IOException {
        ScriptResource res = (ScriptResource)resource;
        // A server-side library gets no tag at all.
        if(!res.isClientSide()) {
            return;
        }
        ResponseWriter w = context.getResponseWriter();
        w.startElement("script", component); //$NON-NLS-1$
        // An empty or null type falls back to text/javascript.
        w.writeAttribute("type", StringUtil.isNotEmpty(res.getType()) ? res.getType() : "text/javascript", null); //$NON-NLS-1$ //$NON-NLS-2$
        if(StringUtil.isNotEmpty(res.getSrc())) {
            // The source goes through getImageURL, so a relative path is resolved like the
            // application's other resource URLs.
            w.writeAttribute("src", HtmlRendererUtil.getImageURL(context, res.getSrc()), null); //$NON-NLS-1$
        }
        if(StringUtil.isNotEmpty(res.getCharset())) {
            w.writeAttribute("charset", res.getCharset(), null); //$NON-NLS-1$
        }
        Map<String,String> attributes = res.getAttributes();
        if(attributes!=null) {
            for(Map.Entry<String,String> e : attributes.entrySet()) {
                // Extra attributes are written as given, after the fixed ones.
                w.writeAttribute(e.getKey(), e.getValue(), null);
            }
        }
        AttrsUtil.encodeAttrs(context, w, res.getAttrs());
        if(StringUtil.isNotEmpty(res.getContents())) {
            // Contents go out with write, not writeText: they are not escaped and must already be
            // valid script text.
            w.write(res.getContents());
        }
        w.endElement("script"); //$NON-NLS-1$
        // The line break is written after the closing tag, outside the element.
        JSUtil.writeln(w);
    }
}
