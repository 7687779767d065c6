/*
 * Extends the JSF reference listbox renderer with the extras this render kit adds. Custom
 * attributes are written through the writeIdAttributeIfNecessary hook, right after the id.
 * Validation and dirty-state output follows the closed element in encodeEnd. decode is skipped for
 * read-only lists, which are written as disabled.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.UISelectOneEx;
import com.ibm.xsp.component.xp.XspSelectManyListbox;
import com.ibm.xsp.component.xp.XspSelectOneListbox;
import com.ibm.xsp.dojo.FacesDojoComponent;
import com.ibm.xsp.renderkit.ReadOnlyAdapterRenderer;
import com.ibm.xsp.renderkit.dojo.DojoUtil;
import com.ibm.xsp.util.HtmlUtil;

import java.io.IOException;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class ListboxRenderer extends com.sun.faces.renderkit.html_basic.ListboxRenderer {
    public ListboxRenderer() {
    }

    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        // This delegates unchanged to the library renderer.
        super.encodeBegin(context, component);
    }

    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        // Returning early also skips the validation and dirty-state output.
        if (!component.isRendered()) {
            return;
        }
        super.encodeEnd(context, component);

        // This runs after the library has written the whole select element. The component must be
        // a UIInput or the cast throws.
        InputRendererUtil.encodeValidation(context, context.getResponseWriter(), (UIInput) component);
        InputRendererUtil.encodeDirtyState(context, context.getResponseWriter(), (UIInput) component);
    }

    /** The library's select renderer writes the element's attributes here and calls no writeCustomAttributes: they follow its id. */
    protected void writeIdAttributeIfNecessary(FacesContext context, ResponseWriter writer, UIComponent component) {
        super.writeIdAttributeIfNecessary(context, writer, component);
        try {
            writeCustomAttributes(writer, component);
        } catch (IOException e) {
            // The overridden method cannot throw IOException, so it is wrapped unchecked.
            throw new FacesException(e);
        }
    }

    /** A read-only list (written disabled) is not decoded. */
    public void decode(FacesContext context, UIComponent component) {
        // Browsers do not submit disabled controls, so there is nothing to decode.
        if (!ReadOnlyAdapterRenderer.isReadOnly(context, component)) {
            super.decode(context, component);
        }
    }

    public void writeCustomAttributes(ResponseWriter writer, UIComponent obj) throws IOException {
        // The signature carries no context, so the current instance is fetched.
        FacesContext context = FacesContext.getCurrentInstance();
        // Check for dojo
        boolean haveDojo = (obj instanceof FacesDojoComponent)
                && StringUtil.isNotEmpty(DojoUtil.addDojoAttributes(context, (FacesDojoComponent) obj));

        String id = obj.getId();
        if (id != null) {
            // If the component is a dojo one, we write an id attribute
            if (haveDojo && !HtmlUtil.isUserId(id)) {
                // Force the creation of the ID.
                writer.writeAttribute("id", obj.getClientId(context), "id");
            }
        }

        // Controlling the disabled attribute for readonly
        if (ReadOnlyAdapterRenderer.isReadOnly(context, obj)) {
            // Read-only is shown as disabled, which is also why decode skips it.
            writer.writeAttribute("disabled", "disabled", "disabled");
        }

        // role attribute
        String role = "";
        if (obj instanceof XspSelectOneListbox) {
            role = ((XspSelectOneListbox) obj).getRole();
        } else if (obj instanceof XspSelectManyListbox) {
            role = ((XspSelectManyListbox) obj).getRole();
        } else {
            role = (String) obj.getAttributes().get("role");
        }
        // Both null and empty roles are skipped.
        if (StringUtil.isNotEmpty(role)) {
            writer.writeAttribute("role", role, null);
        }

        // Add attributes aria-required and aria-invalid if applicable
        if (obj instanceof UISelectOneEx) {
            if (((UISelectOneEx) obj).isRequired()) {
                writer.writeAttribute("aria-required", "true", null);
            }
            if (!((UISelectOneEx) obj).isValid()) {
                writer.writeAttribute("aria-invalid", "true", null);
            }
        }
        
        // Extra attributes are written last.
        if (obj instanceof FacesAttrsObject) {
            AttrsUtil.encodeAttrs(context, writer, (FacesAttrsObject) obj);
        }
    }

}
