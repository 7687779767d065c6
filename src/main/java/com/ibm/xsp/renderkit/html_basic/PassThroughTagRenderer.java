/*
 * Writes page markup straight to the response writer. encodeBegin writes either a text node or an
 * element's start tag with its attributes, the children are encoded in between, and encodeEnd
 * closes the element.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.xsp.component.UIPassThroughTag;
import com.ibm.xsp.component.UIPassThroughText;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

/**
 * Renderer of the page's own markup: an element as written in the page ({@link UIPassThroughTag}) with its attributes
 * and its children, and the text between elements ({@link UIPassThroughText}).
 */
public class PassThroughTagRenderer extends Renderer {

    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter w = context.getResponseWriter();
        // Text has no element, so this returns before any start tag, and encodeEnd writes nothing
        // for it. The text goes through writeText, which escapes it.
        if (component instanceof UIPassThroughText) {
            String text = ((UIPassThroughText) component).getText();
            if (text != null) {
                w.writeText(text, null);
            }
            return;
        }
        UIPassThroughTag tag = (UIPassThroughTag) component;
        w.startElement(tag.getTag(), component);
        List<UIPassThroughTag.TagAttribute> attributes = tag.getTagAttributes();
        if (attributes != null) {
            for (UIPassThroughTag.TagAttribute a : attributes) {
                String value = a.getValue();
                // Attributes whose value is null are left out rather than written empty. The
                // attribute's own name is also passed as the component property name.
                if (value != null) {
                    w.writeAttribute(a.getName(), value, a.getName());
                }
            }
        }
    }

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        // This check keeps encodeEnd from closing an element for text components, whose
        // encodeBegin opened none.
        if (component instanceof UIPassThroughTag) {
            context.getResponseWriter().endElement(((UIPassThroughTag) component).getTag());
        }
    }
}
