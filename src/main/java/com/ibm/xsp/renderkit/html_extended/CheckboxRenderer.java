/*
 * Renders a checkbox component as an HTML input, optionally wrapped in a label, and turns the
 * posted request parameter back into a submitted value. decode reads the parameter stored under
 * the component's client id. It maps that to Boolean true or false when a custom HTML value is
 * used, and to the component's effective checked or unchecked value otherwise, then stores the
 * result as a string. getConvertedValue later turns that string back into an object. encodeEnd
 * writes the optional label, then the input with its attributes and checked state, then the
 * validation and dirty-state output.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.FacesOutputFiltering;
import com.ibm.xsp.component.UIInputCheckbox;
import com.ibm.xsp.component.xp.XspInputCheckbox;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.renderkit.ReadOnlyAdapterRenderer;
import com.ibm.xsp.renderkit.dojo.DojoUtil;
import com.ibm.xsp.renderkit.dojo.FacesDojoRenderer;
import com.ibm.xsp.renderkit.html_basic.AttrsUtil;
import com.ibm.xsp.renderkit.html_basic.InputRendererUtil;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

/**
 * Checkbox Renderer
 */
public class CheckboxRenderer extends HtmlBasicRenderer implements FacesDojoRenderer {

	static final String CHECKBOX = "checkbox";
	/**
	 * Pass-through attributes copied from the component onto the input by the loop in encodeEnd.
	 */
	static final String[] ATTRS = new String[] { "tabindex", "accesskey" };
	static final String DIR = "dir"; // $NON-NLS-1$

	/**
	 * If no converter is found for the input, the submitted string itself becomes the converted
	 * value.
	 */
	public Object getConvertedValue(FacesContext ctx, UIComponent cmp, Object strVal) throws ConverterException {
		String val = (String) strVal;

		Converter conv = InputRendererUtil.findConverter(ctx, (UIInput) cmp);
		return conv != null ? conv.getAsObject(ctx, cmp, val) : val;
	}

	@Override
	public void decode(FacesContext context, UIComponent component) {
		if (context == null || component == null)
			throw new NullPointerException();

		// Non-decodeable components keep their previous submitted value untouched.
		if (!FacesUtil.isDecodeable(component)) {
			return;
		}
		if (!(component instanceof UIInputCheckbox)) {
			throw new IllegalStateException();
		}
		
		UIInputCheckbox checkbox = (UIInputCheckbox) component;
		// For components that are not XspInputCheckbox, only a Boolean.TRUE "disabled" attribute
		// counts; a string "true" leaves the box enabled.
		boolean disabled = (checkbox instanceof XspInputCheckbox)? 
				((XspInputCheckbox)checkbox).isDisabled():
					Boolean.TRUE.equals(component.getAttributes().get("disabled"));
		
		String clientId = component.getClientId(context);
        // A parameter missing from the request gives null here, which both branches below treat as
        // unchecked.
        String value = TypedUtil.getRequestParameterMap(context.getExternalContext()).get(clientId);

        if(!disabled) {
	        Object submitted = null; 
	        if(checkbox.useCustomHtmlValue()) {
	        	// With a custom HTML value only an exact match gives true: with custom value
	        	// "yes", a posted "yes" gives TRUE, while "on", "" or no parameter give FALSE.
	        	if(StringUtil.isEmpty(value)) {
	        		submitted = Boolean.FALSE;
	        	}else if(value.equals(checkbox.getCustomHtmlValue())) {
		        	submitted = Boolean.TRUE;// keep the original semantic
		        } else {
	        		submitted = Boolean.FALSE;
		        }
	        } else {
	        	if(FacesUtil.isChecked(value)) {
		        	submitted = checkbox.getEffectiveCheckedValue();
		        } else {
		        	submitted = checkbox.getEffectiveUncheckedValue();
		        }
	        }
			// The value is stored as a string so that the conversion step can parse it back
			// through getConvertedValue; a disabled box ignores the request and submits its
			// default value instead.
			checkbox.setSubmittedValue(convertPossibleValueToString(context, checkbox, submitted));
        }else {
        	// Pick the default value.
			checkbox.setSubmittedValue(convertPossibleValueToString(context, checkbox, checkbox.getDefaultValue()));
        }
	}
    /**
     * Null becomes "", so an unset default submits an empty string. Otherwise the component's own
     * converter is used, or toString, e.g. Boolean.TRUE with no converter gives "true".
     */
    private String convertPossibleValueToString(FacesContext context, UIInput component, Object value){
    	String converted;
    	if(value==null){
    		converted="";
    	}else{
            Converter converter = component.getConverter();
	        if (converter == null) {
	        	converted = value.toString();
	        }
	        else {
	            converted = converter.getAsString(context, component, value);
	        }
    	}
    	return converted;
    }
    

	public void encodeEnd(FacesContext ctx, UIComponent cmp) throws IOException {
		if (ctx == null || cmp == null)
			throw new NullPointerException();

		ResponseWriter w = ctx.getResponseWriter();
        if( w == null ) {
            throw new NullPointerException();
        }
		if (!cmp.isRendered()) {
			return;
		}

		String customHtmlValue = null; 
		XspInputCheckbox xspCheckbox = cmp instanceof XspInputCheckbox ? (XspInputCheckbox) cmp : null;
		// A custom HTML value that is set but empty suppresses all output, including the label and
		// the validation script.
		if(xspCheckbox!=null && xspCheckbox.useCustomHtmlValue()){
			customHtmlValue = xspCheckbox.getCustomHtmlValue();
			if(StringUtil.isEmpty(customHtmlValue)){
				// we do not render anything
				return;
			}
		}

		// render optional label
		String label = (String) cmp.getAttributes().get("text");
		if (label != null && cmp instanceof FacesOutputFiltering) {
			String htmlFilterName = ((FacesOutputFiltering) cmp).getHtmlFilterName();
			if (htmlFilterName != null) {
				// The cast assumes the context is a FacesContextEx whenever a filter name is set.
				label = ((FacesContextEx) ctx).filterHtml(htmlFilterName, label);
			}
		}

		// no label during a partial refresh of this component
		boolean hasLabel = StringUtil.isNotEmpty(label);
		if(hasLabel && AjaxUtil.isAjaxPartialRefresh(ctx) && AjaxUtil.isRendered(ctx, cmp)){
			hasLabel=false;
		}
		if (hasLabel) {
            // The label is opened before the input, so the input is nested inside it; "for" uses
            // the same client id as the input's name.
            w.startElement("label", cmp);
            w.writeAttribute("for", cmp.getClientId(ctx), "clientId");  //$NON-NLS-1$


    		String dir = (String) cmp.getAttributes().get(DIR);
    		if( !StringUtil.isEmpty(dir) ) {
    			w.writeAttribute(DIR, dir, "dir");  //$NON-NLS-1$
    		}
            encodeHtmlStyleAttributes(w,cmp);
		}
	
		w.startElement("input", cmp);
		boolean dojoEnabled = false;
		// A non-null result from addDojoAttributes marks the input as Dojo-enabled, which changes
		// how writeId writes the id.
		if (xspCheckbox != null && DojoUtil.addDojoAttributes(ctx, xspCheckbox)!=null) {
			dojoEnabled = true;
		}
		writeId(w,ctx,cmp,dojoEnabled);

        w.writeAttribute("type", CHECKBOX, "type");   //$NON-NLS-1$
        // The name must equal the client id, because decode looks the parameter up by that key.
        w.writeAttribute("name", cmp.getClientId(ctx), "name");   //$NON-NLS-1$

		boolean isReadOnly = ReadOnlyAdapterRenderer.isReadOnly(ctx, cmp);
        // Read-only writes both readonly and disabled, and the check further down skips the
        // component's own disabled attribute so that it is not written twice.
        if(isReadOnly) {
            w.writeAttribute("readonly", "readonly", "readonly");   //$NON-NLS-1$
            w.writeAttribute("disabled", "disabled", "disabled");   //$NON-NLS-1$
        }
        if(xspCheckbox!=null){
        	String role = xspCheckbox.getRole();
        	if(StringUtil.isNotEmpty(role)){
        		w.writeAttribute("role", role, "role");
        	}
        	if(xspCheckbox.isRequired()){
        		w.writeAttribute("aria-required", "true", null);
        	}
        	if(!xspCheckbox.isValid()){
        		w.writeAttribute("aria-invalid", "true", null);
        	}
        }
        for( int i=0, j=ATTRS.length; i<j; i++ ) {
        	writeAttribute(w, cmp, ATTRS[i]);
        }
        encodeHtmlStyleAttributes(w,cmp);
        
        // A value attribute is written only for a custom HTML value; otherwise decode relies on
        // FacesUtil.isChecked to read whatever the browser posts.
        if(StringUtil.isNotEmpty(customHtmlValue)){
        	w.writeAttribute("value", customHtmlValue, "value");
		}

		boolean checked = UIInputCheckbox.isChecked(ctx,cmp);

		w.writeAttribute("checked", checked?Boolean.TRUE:Boolean.FALSE, "value");   //$NON-NLS-1$
		if(!isReadOnly) {
            writeBooleanAttribute(w, cmp, "disabled");
		}

        encodeHtmlAttributes(w,cmp,false);

        String triggerValue = null;  
        if (ctx instanceof FacesContextEx) {  
            // The property is copied into an onchangeTrigger attribute unless it is null or
            // "late-onblur".
            triggerValue = ((FacesContextEx)ctx).getProperty("xsp.client.script.radioCheckbox.ie.onchange.trigger");
        	if (triggerValue != null && !("late-onblur".equals(triggerValue)) ) {  
                w.writeAttribute("onchangeTrigger", triggerValue, null);
        	}
        }

        // Extra attrs from a FacesAttrsObject are written last, after all the standard attributes.
        if(cmp instanceof FacesAttrsObject) {
            AttrsUtil.encodeAttrs(ctx,w,(FacesAttrsObject)cmp);
        }

		w.endElement("input");
		
        // The label text follows the input, so it appears after the box inside the same label
        // element.
        if(hasLabel) {
            w.writeText(label,"text");   //$NON-NLS-1$
            w.endElement("label");
		}

		// This output comes after the label closes; both casts require the component to be a
		// UIInput.
		InputRendererUtil.encodeValidation(ctx, ctx.getResponseWriter(), (UIInput) cmp);
		InputRendererUtil.encodeDirtyState(ctx, ctx.getResponseWriter(), (UIInput) cmp);		
	}

	
	
}
