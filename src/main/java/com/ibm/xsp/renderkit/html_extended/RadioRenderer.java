/*
 * Renders a single radio input and decodes its submitted value. The button's name is the
 * component's client group name, so buttons in the same group share one request parameter. decode
 * copies that parameter into the submitted value, or the default value for a disabled button that
 * sent nothing. encodeEnd writes the input, optionally wrapped in a label that holds the text, and
 * then adds the validation and dirty-state output.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.UIInputRadio;
import com.ibm.xsp.component.xp.XspInputRadio;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.renderkit.ReadOnlyAdapterRenderer;
import com.ibm.xsp.renderkit.dojo.DojoUtil;
import com.ibm.xsp.renderkit.dojo.FacesDojoRenderer;
import com.ibm.xsp.renderkit.html_basic.AttrsUtil;
import com.ibm.xsp.renderkit.html_basic.InputRendererUtil;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Radio button renderer.
 * <p>
 * The radio button component renders itself to an INPUT of type radio. The VALUE of that
 * INPUT is the selected value of the <em>UIInputRadio</em> component.
 * </p>
 */
public class RadioRenderer extends HtmlBasicRenderer implements FacesDojoRenderer {
	static final String RADIO 			= "radio";
	static final String CHECKEDVALUE	= "checkedValue";

	/**
	 * These are copied as plain attributes onto the input by the loop in encodeEnd.
	 */
	static final String[] ATTRS = new String[] { "tabindex", "accesskey" };
	static final String DIR = "dir";
	
    // ------------------------------------------------------------------------
    //  decode
    // ------------------------------------------------------------------------

    public void decode(FacesContext context, UIComponent component) {
		if(context==null || component==null) {
			throw new NullPointerException(); 
		}
        // Components that cannot be decoded keep their previous submitted value.
        if(!FacesUtil.isDecodeable(component)) {
            return;
        }
		if(!(component instanceof UIInputRadio)) {
			throw new IllegalStateException();
		}
		UIInputRadio radio = (UIInputRadio)component;
		
		// The parameter is looked up by group name, not client id, so every radio in a group reads
		// the same request value.
		String name = UIInputRadio.getClientGroupName(context, radio);
		Map rqm = TypedUtil.getRequestParameterMap(context.getExternalContext());
		Object value = rqm.get(name);
		Object defaultValue = radio.getDefaultValue();
		// Non-Xsp components get the flag from the "disabled" attribute through
		// RenderUtil.getBooleanValue.
		Boolean disabled = false;
		if(component instanceof XspInputRadio) {
			disabled = ((XspInputRadio)component).isDisabled();
		} else {
			disabled = RenderUtil.getBooleanValue(component.getAttributes().get("disabled"));
		}

		// The submitted value is replaced only when the request carries one that differs from it.
		// A missing parameter leaves it as it is.
		if( (value != null) && (!value.equals(radio.getSubmittedValue()))) { //TODO: Is "!equals" correct for all cases??? Certainly for String
			radio.setSubmittedValue(value);
		}else if (value == null && defaultValue != null && disabled.equals(true)) {
			radio.setSubmittedValue(defaultValue);
		}
	}

    // ------------------------------------------------------------------------
    //  encodeEnd
    // ------------------------------------------------------------------------

    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
		if(context==null || component==null) {
			throw new NullPointerException(); 
		}
		
        ResponseWriter writer = context.getResponseWriter();
        if(writer==null) {
        	throw new NullPointerException();
        }
        
        if(!component.isRendered()) {
        	return;
        }
		if(!(component instanceof UIInputRadio)) {
			throw new IllegalStateException();
		}
		UIInputRadio radio = (UIInputRadio)component;
		String name = UIInputRadio.getClientGroupName(context, radio);
		
		// A non-empty "text" attribute turns on the label wrapper. Its for attribute points at the
		// input's client id, and the text is written after the input.
		String label = (String) radio.getAttributes().get("text");
		if(!StringUtil.isEmpty(label)) {
	        // Surround the radio button with a <label> when a text is specified
	        writer.startElement("label", component);
	        writer.writeAttribute("for", radio.getClientId(context), "clientId");
	        String dir = (String) radio.getAttributes().get(DIR);
    		if(!StringUtil.isEmpty(dir)) {
    			writer.writeAttribute(DIR,dir,DIR);
    		}
	        encodeHtmlStyleAttributes(writer,component); 
		}
		
		writer.startElement("input", component);
		boolean hasDojoAttributes = false;
	    // A non-null result means Dojo attributes were added, and writeId receives that flag.
	    String clientId = DojoUtil.addDojoAttributes(context, radio);                
	    if(clientId!=null){
	    	hasDojoAttributes = true;
	    }
		writeId(writer, context, component, hasDojoAttributes);
		
		writer.writeAttribute("type", RADIO, "type");
		writer.writeAttribute("name", name, "name");
		
		// A read-only radio gets both readonly and disabled here. The disabled attribute from the
		// component is then skipped below, so it is not written twice.
		boolean readOnly = ReadOnlyAdapterRenderer.isReadOnly(context, component);
		if(readOnly){
		    writer.writeAttribute("readonly", "readonly", "readonly");
		    writer.writeAttribute("disabled", "disabled", "disabled");
		}
		if( component instanceof XspInputRadio) {
			String role = ((XspInputRadio)component).getRole();
			if(StringUtil.isNotEmpty(role)) {
				writer.writeAttribute("role", role, null);
			}
			
			if(((XspInputRadio)component).isRequired()) {
				writer.writeAttribute("aria-required","true", null);
			}
			if(!((XspInputRadio)component).isValid()) {
				writer.writeAttribute("aria-invalid","true", null);
			}
			
		}
		for(int i=0; i<ATTRS.length; i++) {
			writeAttribute(writer, component, ATTRS[i]);
		}
		// The checked state comes from UIInputRadio.isSelected and is passed as a Boolean,
		// whatever the submitted value.
		writer.writeAttribute("checked", UIInputRadio.isSelected(context, component) ? Boolean.TRUE : Boolean.FALSE,
				"value");
		// This is the value the browser submits under the group name, and getSelectedValue makes
		// it "" when null.
		writer.writeAttribute("value", getSelectedValue(radio), CHECKEDVALUE);
		if(!readOnly){
		    writeBooleanAttribute(writer, component, "disabled");
		}
		encodeHtmlAttributes(writer, component, false);
		
	    String trigger = null;
	    if( context instanceof FacesContextEx ){
	    	trigger = ((FacesContextEx) context).getProperty("xsp.client.script.radioCheckbox.ie.onchange.trigger");
	    	// The property is written as an onchangeTrigger attribute unless it is unset or equals
	    	// "late-onblur".
	    	if(trigger!=null&&!"late-onblur".equals(trigger)){
	    		writer.writeAttribute("onchangeTrigger", trigger, null);
	    	}
	    }

		
	    if(component instanceof FacesAttrsObject) {
	        AttrsUtil.encodeAttrs(context, writer, (FacesAttrsObject)component);
	    }
		
		writer.endElement("input");
		
		// The label text is written escaped, after the input and inside the label.
		if(!StringUtil.isEmpty(label)) {
			writer.writeText(label, "text"); //$NON-NLS-1$
	        writer.endElement("label");
        }
		// Validation and dirty-state output come after the label is closed. The component is cast
		// to UIInput, which UIInputRadio must satisfy.
		InputRendererUtil.encodeValidation(context, context.getResponseWriter(), (UIInput) component);
		InputRendererUtil.encodeDirtyState(context, context.getResponseWriter(), (UIInput) component);

    }
    
    protected String getSelectedValue(UIInputRadio radio) {
    	String r = radio.getSelectedValue();
    	return r==null ? "" : r;
    }


}
