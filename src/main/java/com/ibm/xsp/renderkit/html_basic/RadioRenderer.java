/*
 * Renders a JSF radio group inside a fieldset with an optional legend, followed by the library's
 * option table. For an XspSelectOneRadio, renderBeginText opens the fieldset, the table and
 * (unless skipFormat) a tr, and renderEndText closes the tr, table and fieldset. Both must get the
 * same skipFormat, or the tr tags do not pair up. A read-only group makes isInputDisabled true:
 * renderOption then writes every option disabled, and decode skips the group. Each radio always
 * gets an id, and each label a for pointing at it.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.xp.XspSelectOneRadio;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.renderkit.ReadOnlyAdapterRenderer;
import com.ibm.xsp.renderkit.dojo.DojoUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.model.SelectItem;

public class RadioRenderer extends com.sun.faces.renderkit.html_basic.RadioRenderer {
    @Override
    public void encodeEnd(FacesContext context,UIComponent component) throws IOException {
        if(!component.isRendered()) {
            return;
        }
        super.encodeEnd(context,component);
        // Casts to UIInput, so a component that is not a UIInput fails here with
        // ClassCastException.
        InputRendererUtil.encodeValidation(context,context.getResponseWriter(),(UIInput)component);
		InputRendererUtil.encodeDirtyState(context,context.getResponseWriter(),(UIInput)component);
    }
    
    /**
     * lookId is written as the table border; Integer.MIN_VALUE means none, and 1 gives border="1".
     */
    protected void renderBeginText(UIComponent component,int lookId,boolean skipFormat,
            FacesContext context,boolean componentDisabled) throws IOException {
        XspSelectOneRadio xsp = (component instanceof XspSelectOneRadio)? (XspSelectOneRadio)component: null;
        // For any other component type this method writes nothing.
        if(xsp!=null) {
            ResponseWriter rw = context.getResponseWriter();
            String accesskey = xsp.getAccesskey();
            String dir = xsp.getDir();
            String lang = xsp.getLang();
            String role = xsp.getRole();
            String style = xsp.getStyle();
            String styleClass = xsp.getStyleClass();
            String title = xsp.getTitle();
            String legend = xsp.getLegend();
            // special case for radiobutton group
            
            rw.startElement("fieldset", component);
            DojoUtil.addDojoAttributes(context,xsp);
            
            // The fieldset takes the client id, so it carries the group's id.
            String clientId = xsp.getClientId(FacesContext.getCurrentInstance());
            if (clientId != null) {
                rw.writeAttribute("id", clientId, "id");
            }
            if (StringUtil.isNotEmpty(accesskey)) {
                rw.writeAttribute("accesskey", accesskey, null);
            }
            if(StringUtil.isNotEmpty(dir)) {
                rw.writeAttribute("dir", dir, null);
            }
            if(StringUtil.isNotEmpty(lang)) {
                rw.writeAttribute("lang", lang, null);
            }
            if(StringUtil.isNotEmpty(role)) {
                rw.writeAttribute("role", role, null);
            }
            // Required and invalid states appear only as aria attributes on the fieldset.
            if (xsp.isRequired()) {
                rw.writeAttribute("aria-required", "true", null);
            }
            if (!xsp.isValid()) {
                rw.writeAttribute("aria-invalid", "true", null);
            }
            if(StringUtil.isNotEmpty(style)) {
                rw.writeAttribute("style", style, null);
            }
            if(StringUtil.isNotEmpty(styleClass)) {
                rw.writeAttribute("class", styleClass, null);
            }
        	String client = null;
        	if (context instanceof FacesContextEx){
        		// Only a FacesContextEx supplies the onchange trigger property; for any other
        		// context it stays null and nothing is written.
        		client = ((FacesContextEx)context).getProperty("xsp.client.script.radioCheckbox.ie.onchange.trigger");
        	}
        	// write the onchange trigger unless it is the default
        	if (client != null
        			&& !"late-onblur".equals(client)){//default value 
        		// The property value is written unchanged.
        		rw.writeAttribute("onchangeTrigger", client, null);
        	}
            if(xsp instanceof FacesAttrsObject) {
                AttrsUtil.encodeAttrs(context, rw, (FacesAttrsObject)xsp);
            }
            // legend
            if (StringUtil.isNotEmpty(legend)) {
                // The legend repeats accesskey, dir, lang, style and class, but not role or aria.
                // Title is written only here, so a group without a legend writes no title.
                rw.startElement("legend", component);
                if (StringUtil.isNotEmpty(accesskey)) {
                    rw.writeAttribute("accesskey", accesskey, null);
                }
                if(StringUtil.isNotEmpty(dir)) {
					rw.writeAttribute("dir", dir, null);
                }
                if(StringUtil.isNotEmpty(lang)) {
                    rw.writeAttribute("lang", lang, null);
                }

                if(StringUtil.isNotEmpty(style)) {
                    rw.writeAttribute("style", style, null);
                }
                if(StringUtil.isNotEmpty(styleClass)) {
                    rw.writeAttribute("class", styleClass, null);
                }
                
				if(StringUtil.isNotEmpty(title)){
                    rw.writeAttribute("title", title,null);
				}
                // A single space text is written before the legend text.
                rw.writeText(" ", null);
                rw.writeText(legend, "legend");
                rw.endElement("legend");                
            }
            rw.startElement("table", component);
            // Marks the table as layout only, and style and class are repeated on it.
            rw.writeAttribute("role", "presentation",null);
            if (Integer.MIN_VALUE != lookId) {
                rw.writeAttribute("border", Integer.toString(lookId), "border");
            }
            if (StringUtil.isNotEmpty(styleClass)) {
                rw.writeAttribute("class", styleClass, null);
            }
            if (StringUtil.isNotEmpty(style)) {
                rw.writeAttribute("style", style, null);
            }
            rw.writeText("\n",null);
            // With skipFormat, no row is opened here and renderEndText closes none.
            if (!skipFormat) {
                rw.startElement("tr", component);                
                rw.writeText("\n",null);
            }
        }
    }
    
    /**
     * Disables the inputs when the component is read-only.
     */
    protected boolean isInputDisabled(UIComponent component) {
        // No context parameter is given, so the current request's context is used.
        return ReadOnlyAdapterRenderer.isReadOnly(FacesContext.getCurrentInstance(), component);
    }

    /** A read-only group (isInputDisabled) is not decoded: its disabled options post nothing. */
    public void decode(FacesContext context, UIComponent component) {
        if (!isInputDisabled(component)) {
            super.decode(context, component);
        }
    }

    /** The library's option hook: an option of a read-only group is written disabled (isInputDisabled). */
    protected void renderOption(FacesContext context, UIComponent component, SelectItem item, boolean alignVertical) throws IOException {
        // For a read-only group, a new disabled SelectItem copies the value, label and
        // description. The caller's item is left unchanged.
        super.renderOption(context, component, isInputDisabled(component) ? new SelectItem(item.getValue(), item.getLabel(), item.getDescription(), true) : item, alignVertical);
    }

	/**
	 * Replaces the library's label text output and writes only the label string.
	 */
	protected void renderOptionLabelText(FacesContext context, UIComponent component, SelectItem item) throws IOException {
    	ResponseWriter writer = context.getResponseWriter();
    	String text = item.getLabel();
    	// A null label writes nothing, not even the prefix space.
    	if(text != null){
    		// optionally prefix the label with a space
    		if("true".equals(((FacesContextEx)context).getProperty("xsp.radiobuttongroup.item.label.prefixSpace"))){
    			writer.writeText(" ", null);
    		}
    		writer.writeText(text, "label");
    	}
    }

    /**
     * Closes the table and the surrounding fieldset.
     */
    protected void renderEndText(UIComponent component,
            boolean skipFormat,
            FacesContext context,
            boolean componentDisabled)
    throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        if (!skipFormat) {
            // Closes the row that renderBeginText opened when skipFormat was false.
            writer.endElement("tr");
            writer.writeText("\n", null);
        }
        writer.endElement("table");
        // Closes the fieldset opened in renderBeginText, after the table.
        writer.endElement("fieldset");
    }

    
    /**
     * This method is overridden so that an id is assigned to each input radiobutton.
     */            
    protected boolean isUseInputId(FacesContext context,
            UIComponent component,
            SelectItem item) {
        // Returning true for every item gives each radio input its own id, which isUseLabelFor
        // relies on.
        return true;
    }
    
    /**
     * This method is overridden so that the <label> tag uses the "for" attribute. This
     * is made possible by our override of isUseInputId().
     */ 
    protected boolean isUseLabelFor(FacesContext context,
            UIComponent component,
            SelectItem curItem) {
        return true;
    }
}
