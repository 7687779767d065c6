package com.ibm.xsp.renderkit.html_basic;

import com.ibm.xsp.util.FacesUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

/**
 * Renders the value of a control in read-only mode: its converted text, escaped, its lines parted by
 * line breaks, in an element (a span by default) that carries the control's id, style and class.
 */
public class ReadOnlyValueRenderer extends Renderer {

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        // The JSF renderer contract rejects a null context or component with NullPointerException,
        // before anything is written.
        if (context == null || component == null) {
            throw new NullPointerException();
        }
        if (component.isRendered()) {
            encodeValue(context, component);
        }
    }

    protected void encodeValue(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        // The same getElement() opens and closes the element, so a subclass that overrides it
        // keeps the tags matched.
        writer.startElement(getElement(), component);
        writer.writeAttribute("id", component.getClientId(context), "id");
        String style = (String) component.getAttributes().get("style");
        if (style != null) {
            writer.writeAttribute("style", style, "style");
        }
        String styleClass = (String) component.getAttributes().get("styleClass");
        if (styleClass != null) {
            writer.writeAttribute("class", styleClass, "styleClass");
        }
        String text = encodeText(context, component);
        if (text != null) {
            // a multi-line value (a text area's) shows its lines as lines
            String[] lines = text.split("\r?\n", -1);
            // The -1 limit keeps trailing empty lines: "a\r\nb\n" gives "a", "b", "" and writes a,
            // br, b, br.
            for (int i = 0; i < lines.length; i++) {
                if (i > 0) {
                    writer.startElement("br", component);
                    writer.endElement("br");
                }
                // writeText escapes each line, so markup in the value shows as text.
                writer.writeText(lines[i], null);
            }
        }
        writer.endElement(getElement());
    }

    protected String encodeText(FacesContext context, UIComponent component) {
        return FacesUtil.convertValue(context, component);
    }

    protected String getElement() {
        return "span";
    }
}
