/*
 * Renders a checkbox that always carries the disabled attribute, and ignores the request in decode
 * so that the component's submitted value is never set from it.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.xsp.renderkit.ReadOnlyAdapterRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class ReadOnlyCheckboxRenderer extends CheckboxRenderer {

    static final String DISABLED = "disabled";    
    static final String READONLY = "readonly";

	public void decode(FacesContext context, UIComponent input) {
	    return;
	}
	/**
	 * disabled is always written, and readonly is written only when
	 * ReadOnlyAdapterRenderer.isReadOnly returns false for the current context.
	 */
	protected void encodeBooleanAttributes(ResponseWriter writer, UIComponent input) throws IOException {
	    writer.writeAttribute(DISABLED, DISABLED, DISABLED);
	    boolean readOnly = ReadOnlyAdapterRenderer.isReadOnly(FacesContext.getCurrentInstance(), input);
        if(!readOnly){
            writer.writeAttribute(READONLY,READONLY,READONLY);
        }
	}
}
