/*
 * Renders an output label as either an HTML label or a span. encodeBegin chooses the element,
 * records the choice with HtmlUtil.storeEncodeParameter, and writes the id, the for target, the
 * attributes and the converted text. encodeEnd reads the recorded choice back so it closes the
 * same element that was opened. Read-only state, taken from the view root, any enclosing UIPanelEx
 * or the label itself, forces a span. Both encode methods write nothing when the component is not
 * rendered or the writer is the AJAX null writer.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.UIPanelEx;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.component.xp.XspOutputLabel;
import com.ibm.xsp.renderkit.html_extended.HtmlBasicRenderer;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.HtmlUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class LabelRendererEx extends HtmlBasicRenderer {
    public LabelRendererEx() {
    }

    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        if (!component.isRendered()) {
            return;
        }
        ResponseWriter writer = context.getResponseWriter();

        // The AJAX null writer means this component's output is not wanted. encodeEnd makes the
        // same check, so begin and end stay paired.
        if (AjaxUtil.isAjaxNullResponseWriter(writer)) {
            return;
        }

        XspOutputLabel label = (component instanceof XspOutputLabel) ? (XspOutputLabel) component : null;

        // The element is a label only when there is a for target or at least one child, and the
        // component is not read-only. For example, no for and no children gives a span, and
        // for="name" inside a read-only view also gives a span.
        String elem = "span";
        String forStr = label != null ? label.getFor() : (String) component.getAttributes().get("for");
        if ((forStr != null) || (component.getChildCount() != 0)) {
            // we won't write a label when the component is readonly
            if (!isReadOnly(context, component, label)) {
                elem = "label";
            }
        }
        writer.startElement(elem, component);
        // Children may be encoded between encodeBegin and encodeEnd, so the element name is stored
        // rather than recomputed.
        HtmlUtil.storeEncodeParameter(context, component, "elem", elem);

        HtmlUtil.writeIdAttribute(context, component);

        // A for attribute is only meaningful on a label, so a span never gets one.
        if ((forStr != null) && (StringUtil.equals(elem, "label"))) {
            UIComponent forComp = getFor(context, component, forStr);
            String clientId = null;
            // When the target is not found, the client id is built from the naming container. For
            // example, container "view:form1" with for="name" gives "view:form1:name". With no
            // naming container, no for attribute is written.
            if (forComp == null) {
                // Use the component name ?
                UIComponent nc = (UIComponent) FacesUtil.getNamingContainer(component);
                if (nc != null) {
                    clientId = nc.getClientId(context) + ":" + forStr;
                }
            } else {
                clientId = forComp.getClientId(context);
            }
            if (clientId != null) {
                writer.writeAttribute("for", clientId, "for");
            }
        }

        writeTagHtmlAttributes(context, component, label, writer);

        if (component instanceof FacesAttrsObject) {
            AttrsUtil.encodeAttrs(context, writer, (FacesAttrsObject) component);
        }
        // The converted value is written as escaped text inside the element; null or empty text
        // writes nothing.
        String text = FacesUtil.convertValue(context, component);
        if (StringUtil.isNotEmpty(text)) {
            writer.writeText(text, "text");
        }
    }

    /**
     * There are three checks, and the first one that holds returns true: the whole view is
     * read-only, the component or any ancestor is a read-only UIPanelEx, or the label's own
     * readonly flag is set. The walk starts at the component itself. A missing readonly map entry
     * counts as false.
     */
    private boolean isReadOnly(FacesContext context, UIComponent component, XspOutputLabel label) {
        if (context.getViewRoot() instanceof UIViewRootEx) {
            if (((UIViewRootEx) context.getViewRoot()).isReadonly()) {
                return true;
            }
        }
        for (UIComponent c = component; c != null; c = c.getParent()) {
            if (c instanceof UIPanelEx) {
                if (((UIPanelEx) c).isReadonly()) {
                    return true;
                }
            }
        }
        boolean readonly;
        if (label != null) {
            readonly = label.isReadonly();
        } else {
            Boolean b = (Boolean) component.getAttributes().get("readonly");
            readonly = (b != null) && b.booleanValue();
        }
        return readonly;
    }

    /**
     * Each attribute follows the same pattern: typed getter or map entry, then written when
     * non-null. Empty strings are still written.
     */
    private void writeTagHtmlAttributes(FacesContext context, UIComponent component, XspOutputLabel label,
            ResponseWriter writer) throws IOException {
        String attrValue;

        attrValue = null;
        if (label != null) {
            attrValue = label.getDir();
        } else {
            attrValue = (String) component.getAttributes().get("dir");
        }
        if (attrValue != null) {
            writer.writeAttribute("dir", attrValue, "dir");
        }

        attrValue = null;
        if (label != null) {
            attrValue = label.getLang();
        } else {
            attrValue = (String) component.getAttributes().get("lang");
        }
        if (attrValue != null) {
            writer.writeAttribute("lang", attrValue, "lang");
        }

        attrValue = null;
        if (label != null) {
            attrValue = label.getTitle();
        } else {
            attrValue = (String) component.getAttributes().get("title");
        }
        if (attrValue != null) {
            writer.writeAttribute("title", attrValue, "title");
        }

        String role = null;
        if (label != null) {
            role = label.getRole();
        } else {
            role = (String) component.getAttributes().get("role");
        }
        if (role != null) {
            writer.writeAttribute("role", role, "role");
        }

        // AccessKey
        String jsfaccesskey = null;
        if (label != null) {
            jsfaccesskey = label.getAccesskey();
        } else {
            jsfaccesskey = (String) component.getAttributes().get("accesskey");
        }
        if (jsfaccesskey != null) {
            writer.writeAttribute("accesskey", jsfaccesskey, "accesskey");
        }

        // Event handlers are written straight into the start tag as attributes, with no event
        // encoding step.
        String onclick = null;
        if (label != null) {
            onclick = label.getOnclick();
        } else {
            onclick = (String) component.getAttributes().get("onclick");
        }
        if (onclick != null) {
            writer.writeAttribute("onclick", onclick, "onclick");
        }
        String ondblclick = null;
        if (label != null) {
            ondblclick = label.getOndblclick();
        } else {
            ondblclick = (String) component.getAttributes().get("ondblclick");
        }
        if (ondblclick != null) {
            writer.writeAttribute("ondblclick", ondblclick, "ondblclick");
        }
        String onkeydown = null;
        if (label != null) {
            onkeydown = label.getOnkeydown();
        } else {
            onkeydown = (String) component.getAttributes().get("onkeydown");
        }
        if (onkeydown != null) {
            writer.writeAttribute("onkeydown", onkeydown, "onkeydown");
        }
        String onkeypress = null;
        if (label != null) {
            onkeypress = label.getOnkeypress();
        } else {
            onkeypress = (String) component.getAttributes().get("onkeypress");
        }
        if (onkeypress != null) {
            writer.writeAttribute("onkeypress", onkeypress, "onkeypress");
        }
        String onkeyup = null;
        if (label != null) {
            onkeyup = label.getOnkeyup();
        } else {
            onkeyup = (String) component.getAttributes().get("onkeyup");
        }
        if (onkeyup != null) {
            writer.writeAttribute("onkeyup", onkeyup, "onkeyup");
        }
        String onmousedown = null;
        if (label != null) {
            onmousedown = label.getOnmousedown();
        } else {
            onmousedown = (String) component.getAttributes().get("onmousedown");
        }
        if (onmousedown != null) {
            writer.writeAttribute("onmousedown", onmousedown, "onmousedown");
        }
        String onmousemove = null;
        if (label != null) {
            onmousemove = label.getOnmousemove();
        } else {
            onmousemove = (String) component.getAttributes().get("onmousemove");
        }
        if (onmousemove != null) {
            writer.writeAttribute("onmousemove", onmousemove, "onmousemove");
        }
        String onmouseout = null;
        if (label != null) {
            onmouseout = label.getOnmouseout();
        } else {
            onmouseout = (String) component.getAttributes().get("onmouseout");
        }
        if (onmouseout != null) {
            writer.writeAttribute("onmouseout", onmouseout, "onmouseout");
        }
        String onmouseover = null;
        if (label != null) {
            onmouseover = label.getOnmouseover();
        } else {
            onmouseover = (String) component.getAttributes().get("onmouseover");
        }
        if (onmouseover != null) {
            writer.writeAttribute("onmouseover", onmouseover, "onmouseover");
        }
        String onmouseup = null;
        if (label != null) {
            onmouseup = label.getOnmouseup();
        } else {
            onmouseup = (String) component.getAttributes().get("onmouseup");
        }
        if (onmouseup != null) {
            writer.writeAttribute("onmouseup", onmouseup, "onmouseup");
        }

        // style or class
        String style = null;
        if (label != null) {
            style = label.getStyle();
        } else {
            style = (String) component.getAttributes().get("style");
        }
        if (style != null) {
            writer.writeAttribute("style", style, "style");
        }
        String styleClass = null;
        if (label != null) {
            styleClass = label.getStyleClass();
        } else {
            styleClass = (String) component.getAttributes().get("styleClass");
        }
        // As with inputs, styleClass becomes the HTML class attribute.
        if (styleClass != null) {
            writer.writeAttribute("class", styleClass, "styleClass");
        }
    }

    /**
     * Closes the element encodeBegin opened, under the same rendered and null-writer checks.
     */
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if (!component.isRendered()) {
            return;
        }
        ResponseWriter writer = context.getResponseWriter();

        if (AjaxUtil.isAjaxNullResponseWriter(writer)) {
            return;
        }

        String elem = (String) HtmlUtil.readEncodeParameter(context, component, "elem");
        // This falls back to span if no element name was stored, for example when encodeBegin
        // wrote nothing.
        if (StringUtil.isEmpty(elem)) {
            elem = "span";
        }
        writer.endElement(elem);
    }
}
