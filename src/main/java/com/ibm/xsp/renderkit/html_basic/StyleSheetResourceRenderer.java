/*
 * Renders a style sheet resource either as a link element pointing to its href or as an inline
 * style element holding its contents, then ends the line. A non-empty href decides which form is
 * used. Media, charset and the extra attributes are written on either element.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.render.ResourceRenderer;
import com.ibm.xsp.resource.Resource;
import com.ibm.xsp.resource.StyleSheetResource;
import com.ibm.xsp.util.JSUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer of a style sheet resource (a theme's or a page's CSS): a link to its file, or its contents in a style tag.
 */
public class StyleSheetResourceRenderer extends ResourceRenderer {

    @Override
    public void encodeResource(FacesContext context, UIComponent component, Resource resource) throws IOException {
        StyleSheetResource res = (StyleSheetResource)resource;
        ResponseWriter w = context.getResponseWriter();
        String href = res.getHref();
        // When a resource has both an href and contents, the link form is used and the contents
        // are ignored.
        boolean link = StringUtil.isNotEmpty(href);
        w.startElement(link ? "link" : "style", component); //$NON-NLS-1$ //$NON-NLS-2$
        if(link) {
            w.writeAttribute("rel", "stylesheet", null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        w.writeAttribute("type", "text/css", null); //$NON-NLS-1$ //$NON-NLS-2$
        if(link) {
            // The href goes through HtmlRendererUtil's URL resolution rather than being written as
            // given.
            w.writeAttribute("href", HtmlRendererUtil.getImageURL(context, href), null); //$NON-NLS-1$
        }
        if(StringUtil.isNotEmpty(res.getMedia())) {
            w.writeAttribute("media", res.getMedia(), null); //$NON-NLS-1$
        }
        if(StringUtil.isNotEmpty(res.getCharset())) {
            w.writeAttribute("charset", res.getCharset(), null); //$NON-NLS-1$
        }
        AttrsUtil.encodeAttrs(context, w, res.getAttrs());
        // Inline contents go out through write, without attribute-style escaping. With no
        // contents, an empty style element is emitted.
        if(!link && StringUtil.isNotEmpty(res.getContents())) {
            w.write(res.getContents());
        }
        w.endElement(link ? "link" : "style"); //$NON-NLS-1$ //$NON-NLS-2$
        JSUtil.writeln(w);
    }
}
