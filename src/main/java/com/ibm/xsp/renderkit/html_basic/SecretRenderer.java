package com.ibm.xsp.renderkit.html_basic;

import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.xp.XspInputText;
import com.ibm.xsp.renderkit.ReadOnlyAdapterRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Adds autocomplete, role, readonly and ARIA attributes to the password input before the base
 * attributes.
 */
public class SecretRenderer extends com.sun.faces.renderkit.html_basic.SecretRenderer {
    protected void writeCustomAttributes(ResponseWriter writer,UIComponent component) throws IOException {
        FacesContext context = FacesContext.getCurrentInstance();
        XspInputText xspInputText = (component instanceof XspInputText)? (XspInputText)component:null;

        // If the autocomplete attribute exists then set this attribute for the input
        String autocomplete;
        if(xspInputText!=null) {
            autocomplete = xspInputText.getAutocomplete();
        } else {
            autocomplete = (String)component.getAttributes().get("autocomplete");
        }
        // Only the exact value "off" is written; any other autocomplete value is dropped.
        if(autocomplete!=null && "off".equals(autocomplete)) {
            writer.writeAttribute("autocomplete", "off", "autocomplete");//$NON-NLS-1$ $NON-NLS-2$
        }
        
        // If the role attribute exists then set this attribute for the input
        String role;
        if(xspInputText!=null) {
            role = xspInputText.getRole();
        } else {
            role = (String)component.getAttributes().get("role");
        }
        if(role!=null) {
            writer.writeAttribute("role", role, "role");//$NON-NLS-1$ $NON-NLS-2$
        }

        // If the component is read only
        if(ReadOnlyAdapterRenderer.isReadOnly(context,component)) {
        	// Only written when the readonly attribute of the input is not already set
            if(xspInputText==null || !xspInputText.isReadonly()){

        		writer.writeAttribute("readonly", "readonly","readonly");//$NON-NLS-1$ $NON-NLS-2$
        	}
        }
        
		//Aria - set on required AND on invalid fields
		if(xspInputText!=null && xspInputText.isRequired()){
            writer.writeAttribute("aria-required", "true",null);
		}

		if(xspInputText!=null && !xspInputText.isValid()){
            writer.writeAttribute("aria-invalid", "true",null);
		}

        // The custom attrs from FacesAttrsObject come last.
        
        if(component instanceof FacesAttrsObject) {
            AttrsUtil.encodeAttrs(context, writer, (FacesAttrsObject)component);
        }
    }

}
