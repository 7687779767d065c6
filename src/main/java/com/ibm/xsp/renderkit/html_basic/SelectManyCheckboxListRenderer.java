/*
 * Renders a checkbox group as a fieldset holding an optional legend and a table. It replaces the
 * library's table start and end, while the superclass writes the options between them.
 * renderBeginText and renderEndText are paired: for an XspSelectManyCheckbox the first opens the
 * fieldset, the table and, in row layout, one tr, and the second closes them in reverse. A
 * read-only group has every option written disabled and is not decoded. After the markup,
 * encodeEnd adds validation and dirty-state output.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.xp.XspSelectManyCheckbox;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.renderkit.ReadOnlyAdapterRenderer;
import com.ibm.xsp.renderkit.dojo.DojoUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.model.SelectItem;

public class SelectManyCheckboxListRenderer extends com.sun.faces.renderkit.html_basic.SelectManyCheckboxListRenderer {
	
	@Override
	public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        // A group that is not rendered writes nothing, not even the validation or dirty-state
        // output.
        if (!component.isRendered()) {
            return;
        }
    	super.encodeEnd(context, component);
    	// Both helpers run after super.encodeEnd, so their output follows the closed fieldset.
    	InputRendererUtil.encodeValidation(context, context.getResponseWriter(), (UIInput)component );
    	InputRendererUtil.encodeDirtyState(context, context.getResponseWriter(), (UIInput)component);
	}

    protected void renderOptionLabelText(FacesContext context, UIComponent component, SelectItem item) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        String label = item.getLabel();
        if (label != null) {
            FacesContextEx ctx = ((FacesContextEx)context); 
            // The property must be the string true; any other value or null leaves the label
            // without the leading space.
            if("true".equals(ctx.getProperty("xsp.checkboxgroup.item.label.prefixSpace"))) {
            	writer.writeText(" ", null);//$NON-NLS-1$ 
            }
            writer.writeText(label, "label"); 
        }
    }
    
    protected void renderBeginText(UIComponent component, int border, boolean columnLayout, FacesContext context, boolean valueAttachedToSelectList) throws IOException {
        // Only an XspSelectManyCheckbox gets the opening markup; for any other component this
        // method writes nothing.
        XspSelectManyCheckbox xspComp = (component instanceof XspSelectManyCheckbox) ? ((XspSelectManyCheckbox)component) : null;
    	if(xspComp!=null){
    		ResponseWriter writer = context.getResponseWriter();
    		
            
            String accesskey = xspComp.getAccesskey();
            String label_Dir = xspComp.getDir();
            String lang = xspComp.getLang();
            String role = xspComp.getRole();
            String legend = xspComp.getLegend();
            String style = xspComp.getStyle();
            String styleClass = xspComp.getStyleClass();
            String title = xspComp.getTitle();
            
            writer.startElement("fieldset",component);
            //in the html built by standard component, the id is on the table
            //but here, it is written on the fieldset element
            DojoUtil.addDojoAttributes(context, xspComp);
            String clientId = xspComp.getClientId(context);
            if (clientId != null) {
                writer.writeAttribute("id", clientId, "id");//$NON-NLS-1$ $NON-NLS-2$
            }

            if(StringUtil.isNotEmpty(accesskey)) {
                writer.writeAttribute("accesskey", accesskey, null);//$NON-NLS-1$
            }
            if(StringUtil.isNotEmpty(label_Dir)) {
                writer.writeAttribute("dir", label_Dir, null);//$NON-NLS-1$
            }
            if(StringUtil.isNotEmpty(lang)) {
                writer.writeAttribute("lang", lang, null);//$NON-NLS-1$
            }
            if(StringUtil.isNotEmpty(role)) {
                writer.writeAttribute("role", role, null);//$NON-NLS-1$
            }
    		// aria-required and aria-invalid go on the fieldset, the element that carries the
    		// group's id.
    		if(xspComp.isRequired()){
                writer.writeAttribute("aria-required", "true",null);
    		}
    		if(!xspComp.isValid()){
                writer.writeAttribute("aria-invalid", "true",null);
    		}
            if(StringUtil.isNotEmpty(style)) {
                writer.writeAttribute("style", style, null);//$NON-NLS-1$
            }
            if(StringUtil.isNotEmpty(styleClass)) {
                writer.writeAttribute("class", styleClass, null);//$NON-NLS-1$
            }
            
            // Allow the onchange trigger for IE to be configured through a property
            String trigger = null;
            if (context instanceof FacesContextEx) {
                trigger = ((FacesContextEx)context).getProperty("xsp.client.script.radioCheckbox.ie.onchange.trigger");
            }
            // A missing property or the value late-onblur writes no attribute; any other string is
            // copied unchanged into onchangeTrigger.
            if (trigger != null && !"late-onblur".equals(trigger)) {
                writer.writeAttribute("onchangeTrigger", trigger, null);
            }

            // Custom attributes come after the built-in ones, still inside the fieldset's start
            // tag, before the legend opens.
            AttrsUtil.encodeAttrs(context, writer, xspComp);
    		// The legend repeats accesskey, dir, lang, style and class from the fieldset and adds
    		// the title, which the fieldset does not get. A space is written before the legend
    		// text.
    		if(StringUtil.isNotEmpty(legend)){
    			writer.startElement("legend",component);
                if(StringUtil.isNotEmpty(accesskey)) {
                    writer.writeAttribute("accesskey", accesskey, null);//$NON-NLS-1$
                }
                if(StringUtil.isNotEmpty(label_Dir)) {
                    writer.writeAttribute("dir", label_Dir, null);//$NON-NLS-1$
                }
                if(StringUtil.isNotEmpty(lang)) {
                    writer.writeAttribute("lang", lang, null);//$NON-NLS-1$
                }
                if(StringUtil.isNotEmpty(style)) {
                    writer.writeAttribute("style", style, null);//$NON-NLS-1$
                }
                if(StringUtil.isNotEmpty(styleClass)) {
                    writer.writeAttribute("class", styleClass, null);//$NON-NLS-1$
                }
                if(StringUtil.isNotEmpty(title)) {
                    writer.writeAttribute("title", title, null);//$NON-NLS-1$
                }
                writer.writeText(" ", null);//$NON-NLS-1$ 
                writer.writeText(legend, "legend");
                writer.endElement("legend");	
    		}
            
    		writer.startElement("table",component);
    		// role presentation marks the table as layout only, leaving the fieldset as the
    		// grouping element.
    		writer.writeAttribute("role","presentation", null);//$NON-NLS-1$  $NON-NLS-2$
            // Integer.MIN_VALUE stands for an unset border, so no attribute is written; a border
            // of 0 is still written as border="0".
            if (Integer.MIN_VALUE != border) {
                writer.writeAttribute("border", Integer.toString(border), "border");//$NON-NLS-1$ $NON-NLS-2$
            }
            // The table repeats the fieldset's class and style.
            if(StringUtil.isNotEmpty(styleClass)) {
                writer.writeAttribute("class", styleClass, null);//$NON-NLS-1$
            }
            if(StringUtil.isNotEmpty(style)) {
                writer.writeAttribute("style", style, null);//$NON-NLS-1$
            }
            
            
            writer.writeText("\n", null); //$NON-NLS-1$ 
            // In row layout a single tr is opened here and closed by renderEndText; in column
            // layout no row is opened here.
            if (!columnLayout){
                writer.startElement("tr",component);
                writer.writeText("\n", null); //$NON-NLS-1$ 
            }
    	}
    }
    
    protected boolean isInputDisabled(UIComponent component) {
    	FacesContext context = FacesContext.getCurrentInstance();
    	// Read-only state decides this, read through the current FacesContext because the hook
    	// receives no context.
    	return ReadOnlyAdapterRenderer.isReadOnly(context, component);
    }

    /** A read-only group (isInputDisabled) is not decoded: its disabled options post nothing. */
    public void decode(FacesContext context, UIComponent component) {
        // For a read-only group super.decode is skipped, so no submitted value is taken from the
        // request.
        if (!isInputDisabled(component)) {
            super.decode(context, component);
        }
    }

    /** The library's option hook: an option of a read-only group is written disabled (isInputDisabled). */
    protected void renderOption(FacesContext context, UIComponent component, SelectItem item, boolean alignVertical) throws IOException {
        // Each option of a read-only group is replaced by a new SelectItem with the same value,
        // label and description and the disabled flag true; the caller's item is left unchanged.
        super.renderOption(context, component, isInputDisabled(component) ? new SelectItem(item.getValue(), item.getLabel(), item.getDescription(), true) : item, alignVertical);
    }

    protected void renderEndText(UIComponent component, boolean columnLayout, FacesContext context, boolean valueAttachedToSelectList) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

		// Closing mirrors renderBeginText: the tr only in row layout, then the table and the
		// fieldset.
		if (!columnLayout){
			writer.endElement("tr");
            writer.writeText("\n", null); //$NON-NLS-1$
		}
		writer.endElement("table");

    	writer.endElement("fieldset");

    }

    /**
     * Returns true for every item, whatever the component or context.
     */
    protected boolean isUseInputId(FacesContext context, UIComponent component, SelectItem item) {
        return true;
    }    

    /**
     * Gives the same answer for every item as isUseInputId.
     */
    protected boolean isUseLabelFor(FacesContext context, UIComponent component, SelectItem item) {
        return true;
    }
    
}
