package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.FacesRowAttrsComponent;

import java.io.IOException;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Utility methods for encoding the HTML attributes.
 * <p>
 * </p>
 */
public class AttrsUtil {

    public static void encodeAttrs(FacesContext context,
            ResponseWriter writer, FacesAttrsObject component) throws IOException {
        encodeAttrs(context, writer, component.getAttrs());
    }

    public static void encodeRowAttrs(FacesContext context,
            ResponseWriter writer, FacesRowAttrsComponent component) throws IOException {
        encodeAttrs(context, writer, component.getRowAttrs());
    }

    // Write the attributes to the response
    public static void encodeAttrs(FacesContext context,
            ResponseWriter writer, List<Attr> attrs) throws IOException {
        if (attrs != null && !attrs.isEmpty()) {
            for (Attr attr : attrs) {
                encodeAttr(context, writer, attr);
            }
        }
    }

    /**
     * Attributes not marked rendered are skipped with no output.
     */
    public static void encodeAttr(FacesContext context,
            ResponseWriter writer, Attr attr) throws IOException {
        // Check if we have to generate this attribute or not
        if (!attr.isRendered()) {
            return;
        }
        encodeRenderedAttr(context, writer, attr);
    }

    // Render a specific attribute (assumes that the rendered attribute has already been checked)
    private static void encodeRenderedAttr(FacesContext context,
            ResponseWriter writer, Attr attr) throws IOException {
        // A nameless attribute is dropped silently, even if it is rendered.
        String name = attr.getName();
        if (StringUtil.isEmpty(name)) {
            return;
        }

        String value = attr.getValue();
        if (attr.isMinimized()) {
            // Minimized attributes ignore the value and are written as boolean attributes.
            writer.writeAttribute(name, Boolean.TRUE, name);
        } else {
            if (attr.isUri()) {
                // URI values go through getImageURL before being written, so relative resource
                // paths get resolved.
                writer.writeURIAttribute(name, HtmlRendererUtil.getImageURL(context, value), name);
            } else {
                writer.writeAttribute(name, value, name);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Two steps rendering of attributes.
    //
    // This methods offers a way of implementing html element rendering with runtime 
    // attribute generation.
    // First, one should use getFirstRenderedAttrIndex() to detect if there are any attributes.
    // Then the format attribute should be generated. Finally, this method offers a simple 
    // way of rendering the attributes from the first attribute found
    //
    public static int getFirstRenderedAttrIndex(List<Attr> attrs) {
        // Returns the list index of the first rendered attribute, or -1 for a null list, an empty
        // list or none rendered.
        if (attrs != null && !attrs.isEmpty()) {
            int idx = 0;
            for (Attr attr : attrs) {
                if (attr.isRendered()) {
                    return idx;
                }
                idx++;
            }
        }
        return -1;
    }

    /**
     * firstIndex must come from getFirstRenderedAttrIndex on this same list. Entries before it are
     * skipped unchecked, and -1 writes nothing.
     */
    public static void encodeAttrs(FacesContext context,
            ResponseWriter writer, List<Attr> attrs, int firstIndex) throws IOException {
        if (-1 == firstIndex) {
            return;
        }

        if (attrs != null && !attrs.isEmpty()) {
            int idx = 0;
            for (Attr style : attrs) {
                if (idx >= firstIndex) {
                    if (idx == firstIndex) {
                        // Already known to be rendered, so the rendered check is not repeated for
                        // this entry.
                        encodeRenderedAttr(context, writer, style);
                    } else {
                        encodeAttr(context, writer, style);
                    }
                }
                idx++;
            }
        }
    }

}
