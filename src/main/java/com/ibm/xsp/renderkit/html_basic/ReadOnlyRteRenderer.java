/*
 * Renders a component's converted value as HTML for read-only display. encodeText converts the
 * value and runs it through the HTML encoder. encodeValue writes the result, wrapped in a div only
 * when a style or a class has to be carried.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.renderkit.ContentTypeRendererUtil;
import com.ibm.xsp.util.FacesUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class ReadOnlyRteRenderer extends ReadOnlyValueRenderer {
    protected void encodeValue(FacesContext context,
            UIComponent component)
            throws IOException {
        // An empty result writes nothing at all, not even the wrapping div.
        String value = encodeText(context,component);
        if(!StringUtil.isEmpty(value)) {
            ResponseWriter writer = context.getResponseWriter();
            String style = (String)component.getAttributes().get("style");
            String styleClass = (String)component.getAttributes().get("styleClass");
            // The wrapping div is needed whenever a style or a class must be written
            boolean wrap = !StringUtil.isEmpty(style) || !StringUtil.isEmpty(styleClass);
            if(wrap) {
                writer.startElement("div",component);
            }
            if(!StringUtil.isEmpty(style)) {
                writer.writeAttribute("style", style, "style");
            }
            if(!StringUtil.isEmpty(styleClass)) {
                writer.writeAttribute("class", styleClass, null);
            }
            // Written with write rather than writeText, so the writer adds no escaping of its own
            // to the already encoded markup.
            writer.write(value);
            if(wrap) {
                writer.endElement("div");
            }
        }
    }

    /**
     * encodeValue writes whatever this returns, so overriding it changes the emitted markup
     * without touching the wrapping logic.
     */
    protected String encodeText(FacesContext context, UIComponent component) {
        return ContentTypeRendererUtil.encodeHtml(FacesUtil.convertValue(context,component));
    }
    
    protected String getElement() {
        return "div";
    }
}
