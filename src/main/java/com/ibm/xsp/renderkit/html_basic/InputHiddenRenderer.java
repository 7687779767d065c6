/*
 * Renders an input component as a hidden HTML input, filling in writeTag for the base text
 * renderer. Dojo attributes, when the component supports them, decide whether the id is shown,
 * while the name is always the full client id. ARIA required and invalid flags are written only
 * for XspInputHidden. Extra attributes from FacesAttrsObject are appended just before the element
 * closes.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.xp.XspInputHidden;
import com.ibm.xsp.dojo.FacesDojoComponent;
import com.ibm.xsp.renderkit.dojo.DojoUtil;
import com.ibm.xsp.renderkit.dojo.FacesDojoRenderer;

import java.io.IOException;

import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class InputHiddenRenderer extends BasicInputTextRenderer implements  FacesDojoRenderer {

    @Override
    protected void writeTag(FacesContext context, UIInput uiInput, ResponseWriter w, String value) throws IOException {
        w.startElement("input", uiInput);
        // The type is written first, so the Dojo attributes, id and name that follow all go on
        // this open element.
        w.writeAttribute("type", "hidden", null);
        
        // Get the optional custom InputHidden
        XspInputHidden theInputHid = (uiInput instanceof XspInputHidden) ? (XspInputHidden) uiInput : null;

        // Attributes used in the id line
        boolean showId = false;
        boolean hasDojo = false;
        if( uiInput instanceof FacesDojoComponent ) {
            // Dojo attributes are written on the open element; a non-null result counts as Dojo
            // being present.
            String dependencies = writeDojoAttributes(context, (FacesDojoComponent) uiInput);
            if( dependencies != null ) {
                hasDojo = true;
            }
        }   
        // The id is requested only when Dojo attributes were emitted; otherwise showId stays
        // false.
        showId = hasDojo;
        // Emit the tag id / name
        writeId(w, context, uiInput, showId);
        String clientId = uiInput.getClientId(context);
        w.writeAttribute("name",clientId,"clientId");
    
        //[Accessibility] Verify if this input is required for validation.
        if (null != theInputHid && theInputHid.isRequired()) {
            String waiRequired = "true";
            w.writeAttribute("aria-required",waiRequired,null);
        }

        //[Accessibility] Verify if submission is invalid
        if (null != theInputHid && !theInputHid.isValid()) {
            String waiInvalid = "true";
            w.writeAttribute("aria-invalid",waiInvalid,null);
        }
        
        // Current value
        if (StringUtil.isNotEmpty(value)) {
            w.writeAttribute("value",value,"value");
        } else {
            w.writeAttribute("value","","value");
        }
        
        if (uiInput instanceof FacesAttrsObject) {
            AttrsUtil.encodeAttrs(context, w, (FacesAttrsObject) uiInput);
        }
        w.endElement("input");
    }

    protected String writeDojoAttributes(FacesContext context, FacesDojoComponent c) throws IOException {
        // Kept as a protected hook so subclasses can change which Dojo attributes are written and
        // what result decides that the id is shown.
        return DojoUtil.addDojoAttributes(context,c);
    }
}
