/*
 * Renders a JSF select menu through the library renderer and adds attributes and markup of its
 * own. The library renderer writes the select's attributes in writeIdAttributeIfNecessary, so the
 * override there appends the custom attributes right after the id. These are dojo-driven id,
 * disabled, role, aria and extra attrs. encodeEnd writes validation and dirty-state output after
 * the closed select. When the component is read-only it is written disabled, and decode skips it
 * so that no submitted value is applied.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.xp.XspSelectOneMenu;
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

/**
 * Select menu renderer that adds the dojo, read-only, role and aria
 * attributes to the menu field.
 */
public class MenuRenderer extends com.sun.faces.renderkit.html_basic.MenuRenderer {

	public MenuRenderer() {
		super();
	}

	@Override
    public void encodeEnd(FacesContext context,UIComponent component) throws IOException {
        // Returning before super keeps an unrendered menu from emitting validation or dirty-state
        // output.
        if(!component.isRendered()) {
            return;
        }
        super.encodeEnd(context,component);
        // Casts to UIInput, so a component that is not a UIInput fails here with
        // ClassCastException.
        InputRendererUtil.encodeValidation(context,context.getResponseWriter(),(UIInput)component);
		InputRendererUtil.encodeDirtyState(context,context.getResponseWriter(),(UIInput)component);
    }
    
    /** The library's select renderer writes the element's attributes here and calls no writeCustomAttributes: they follow its id. */
    protected void writeIdAttributeIfNecessary(FacesContext context, ResponseWriter writer, UIComponent component) {
        super.writeIdAttributeIfNecessary(context, writer, component);
        // The overridden method declares no IOException, so a write failure is rethrown as the
        // unchecked FacesException.
        try {
            writeCustomAttributes(writer, component);
        } catch (IOException e) {
            throw new FacesException(e);
        }
    }

    /** A read-only list (written disabled) is not decoded. */
    public void decode(FacesContext context, UIComponent component) {
        if (!ReadOnlyAdapterRenderer.isReadOnly(context, component)) {
            super.decode(context, component);
        }
    }

    public void writeCustomAttributes(ResponseWriter writer,UIComponent component) throws IOException {
        // The method has no context parameter, so it takes the current request's context.
        FacesContext context = FacesContext.getCurrentInstance();
        XspSelectOneMenu select = (component instanceof XspSelectOneMenu)? (XspSelectOneMenu)component: null;

        // dojo is set only when addDojoAttributes returns a non-empty string; beyond that check
        // the string is not used here.
        boolean dojo=false;
        if(component instanceof FacesDojoComponent) {
            String attrs = DojoUtil.addDojoAttributes(context,(FacesDojoComponent)component);
            if(StringUtil.isNotEmpty(attrs)) {
                dojo=true;
            }
        }
        // a dojo menu without a user id needs the client id on the <select>
        String id = component.getId();
        // A null id never writes an id attribute here.
        if(id!=null && dojo && !HtmlUtil.isUserId(id)) {
            writer.writeAttribute("id", component.getClientId(context),"id");
        }
        // A browser does not submit a disabled select, which matches decode skipping read-only
        // menus.
        if(ReadOnlyAdapterRenderer.isReadOnly(context,component)) {
            writer.writeAttribute("disabled", "disabled", "disabled");
        }
        // Role comes from the typed getter on XspSelectOneMenu, otherwise from the attribute map;
        // an empty role is not written.
        if(select!=null) {
            String v = select.getRole();
            if(StringUtil.isNotEmpty(v)){
            	writer.writeAttribute("role", v, null);
            }
        } else {
            String v = (String)component.getAttributes().get("role");
            if(StringUtil.isNotEmpty(v)){
            	writer.writeAttribute("role", v, null);
            }
        }
        if (component instanceof UIInput) {
            UIInput uiInput = (UIInput)component;
            if (uiInput.isRequired()) {
                writer.writeAttribute("aria-required", "true", null);
            }
            if (!uiInput.isValid()) {
                writer.writeAttribute("aria-invalid", "true", null);
            }
        }
        // Extra attrs are written last, after all attributes computed above.
        if(component instanceof FacesAttrsObject) {
            FacesAttrsObject aob = (FacesAttrsObject)component;
            AttrsUtil.encodeAttrs(context,writer,aob);
        }
    }
}
