/*
 * Renders an input component as an HTML textarea, with the current value placed in the element
 * body instead of a value attribute. writeTag opens the element and hands all attributes to
 * writeTagHtmlAttributes, so the attributes are complete before any content is written. It then
 * writes the value and closes the element. Attribute values come from the typed XspInputTextarea
 * getters when the component is of that type, and otherwise from the generic attribute map under
 * the same names. Dojo attributes are written first through the overridable writeDojoAttributes
 * hook, and extra attributes from FacesAttrsObject are appended last.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.xp.XspInputTextarea;
import com.ibm.xsp.dojo.FacesDojoComponent;
import com.ibm.xsp.renderkit.ReadOnlyAdapterRenderer;
import com.ibm.xsp.renderkit.dojo.DojoUtil;
import com.ibm.xsp.renderkit.dojo.FacesDojoRenderer;
import com.ibm.xsp.util.JSUtil;

import java.io.IOException;

import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Textarea field.
 */
public class TextAreaRenderer extends BasicInputTextRenderer implements FacesDojoRenderer {
    
    /**
     * Returns exactly what the superclass computes; writeTag receives this string as its value and
     * renders it as the element's text.
     */
    @Override
    protected String getCurrentValue(FacesContext context, UIInput component) {
        String value = super.getCurrentValue(context, component);
        return value;
    }

    /**
     * Replaces the parent renderer's single-tag output because a textarea carries its value as
     * element content, not as an attribute.
     */
    @Override
    protected void writeTag(FacesContext context, UIInput component, ResponseWriter writer, String value) throws IOException {
       // This is a special case for the textarea output. A text area must use the value of the text 
       // field as its displayed content, and not add a 'value' attribute
       writer.startElement("textarea", component);
       // Must run before any text is written, since a ResponseWriter can only add attributes while
       // the element's start tag is still open.
       writeTagHtmlAttributes(context, component, writer, value);
        
       // Render the value as the element content
       if(StringUtil.isNotEmpty(value)) {
            // An empty or null value leaves the element with no body at all; otherwise a
            // line-ending call comes before the value text.
            JSUtil.writeTextln(writer);
            // writeText escapes markup characters, so a value such as "a<b" shows as typed and is
            // not parsed as a tag.
            writer.writeText(value, "value");     
       }
       writer.endElement("textarea");       
    }
    
    @Override
    protected void writeTagHtmlAttributes(FacesContext context, UIInput component, ResponseWriter writer, String value) throws IOException {
        // Null here means the component is some other UIInput, and every attribute below is then
        // read from its attribute map instead of typed getters.
        XspInputTextarea attrgetter = (component instanceof XspInputTextarea) ? (XspInputTextarea)component : null;

        boolean useDojoOnClick = false;
        if(component instanceof FacesDojoComponent) {
            // Dojo attributes are written ahead of the id so that a non-null Dojo type can switch
            // writeId into its Dojo onclick handling.
            String dojoType = writeDojoAttributes(context, (FacesDojoComponent)component);
            useDojoOnClick = null != dojoType;
        }        
        writeId(writer,context,component, useDojoOnClick);

        // The name equals the client id, so the browser submits the textarea under the same key
        // the component's id resolves to.
        writer.writeAttribute("name",component.getClientId(context), "clientId" );

        {
            // Scratch holders shared by the attribute blocks below; each block overwrites them
            // before reading.
            String attrval;
            int attrintval;
            Integer attrintobj;
            boolean attrboolval;
            if (attrgetter != null) {
               attrval = attrgetter.getAccesskey(); 
            } else {
               attrval = (String)component.getAttributes().get("accesskey");
            }
            if (attrval != null) { writer.writeAttribute("accesskey",attrval,"accesskey"); }
            if (attrgetter != null) {
               attrintval = attrgetter.getCols(); 
               // A negative column count suppresses the attribute; for example -1 writes nothing,
               // while 40 writes cols="40".
               if (attrintval >= 0) { writer.writeAttribute("cols",Integer.valueOf(attrintval),"cols"); }
            } else {
               attrintobj = (Integer) component.getAttributes().get("cols");
               // The null check comes first because unboxing a missing map entry for the
               // comparison would throw.
               if (attrintobj != null && attrintobj >= 0) { writer.writeAttribute("cols",attrintobj,"cols"); }
            }
            if (attrgetter != null) {
               attrval = attrgetter.getDir(); 
            } else {
               attrval = (String)component.getAttributes().get("dir");
            }
            if (attrval != null) { writer.writeAttribute("dir",attrval,"dir"); }
            if (attrgetter != null) {
               attrval = attrgetter.getRole(); 
            } else {
               attrval = (String)component.getAttributes().get("role");
            }
            if (attrval != null) { writer.writeAttribute("role",attrval,"role"); }           
            // aria-required and aria-invalid come only from the typed component; a map-backed
            // component never gets them.
            if (attrgetter != null && attrgetter.isRequired()) {
            	    writer.writeAttribute("aria-required","true",null);
            }
            if (attrgetter != null && !attrgetter.isValid()) {
            	    writer.writeAttribute("aria-invalid","true",null);
            }
           
            
            if (attrgetter != null) {
                attrboolval = attrgetter.isDisabled();
                // disabled is written only when true, because browsers treat any disabled
                // attribute as disabled, including disabled="false".
                if (attrboolval) { writer.writeAttribute("disabled",attrboolval,"disabled"); }
            } else {
                Boolean attrboolobj = (Boolean) component.getAttributes().get("disabled");
                if (attrboolobj != null && attrboolobj) { writer.writeAttribute("disabled",attrboolobj,"disabled"); }
            }
            if (attrgetter != null) {
               attrval = attrgetter.getLang(); 
            } else {
               attrval = (String)component.getAttributes().get("lang");
            }
            if (attrval != null) { writer.writeAttribute("lang",attrval,"lang"); }
            if (attrgetter != null) {
               attrval = attrgetter.getOnblur(); 
            } else {
               attrval = (String)component.getAttributes().get("onblur");
            }
            if (attrval != null) { writer.writeAttribute("onblur",attrval,"onblur"); }
            if (attrgetter != null) {
               attrval = attrgetter.getOnchange(); 
            } else {
               attrval = (String)component.getAttributes().get("onchange");
            }
            if (attrval != null) { writer.writeAttribute("onchange",attrval,"onchange"); }
            if (attrgetter != null) {
               attrval = attrgetter.getOnclick(); 
            } else {
               attrval = (String)component.getAttributes().get("onclick");
            }
            if (attrval != null) { writer.writeAttribute("onclick",attrval,"onclick"); }
            if (attrgetter != null) {
               attrval = attrgetter.getOndblclick(); 
            } else {
               attrval = (String)component.getAttributes().get("ondblclick");
            }
            if (attrval != null) { writer.writeAttribute("ondblclick",attrval,"ondblclick"); }
            if (attrgetter != null) {
               attrval = attrgetter.getOnfocus(); 
            } else {
               attrval = (String)component.getAttributes().get("onfocus");
            }
            if (attrval != null) { writer.writeAttribute("onfocus",attrval,"onfocus"); }
            if (attrgetter != null) {
               attrval = attrgetter.getOnkeydown(); 
            } else {
               attrval = (String)component.getAttributes().get("onkeydown");
            }
            if (attrval != null) { writer.writeAttribute("onkeydown",attrval,"onkeydown"); }
            if (attrgetter != null) {
               attrval = attrgetter.getOnkeypress(); 
            } else {
               attrval = (String)component.getAttributes().get("onkeypress");
            }
            if (attrval != null) { writer.writeAttribute("onkeypress",attrval,"onkeypress"); }
            if (attrgetter != null) {
               attrval = attrgetter.getOnkeyup(); 
            } else {
               attrval = (String)component.getAttributes().get("onkeyup");
            }
            if (attrval != null) { writer.writeAttribute("onkeyup",attrval,"onkeyup"); }
            if (attrgetter != null) {
               attrval = attrgetter.getOnmousedown(); 
            } else {
               attrval = (String)component.getAttributes().get("onmousedown");
            }
            if (attrval != null) { writer.writeAttribute("onmousedown",attrval,"onmousedown"); }
            if (attrgetter != null) {
               attrval = attrgetter.getOnmousemove(); 
            } else {
               attrval = (String)component.getAttributes().get("onmousemove");
            }
            if (attrval != null) { writer.writeAttribute("onmousemove",attrval,"onmousemove"); }
            if (attrgetter != null) {
               attrval = attrgetter.getOnmouseout(); 
            } else {
               attrval = (String)component.getAttributes().get("onmouseout");
            }
            if (attrval != null) { writer.writeAttribute("onmouseout",attrval,"onmouseout"); }
            if (attrgetter != null) {
               attrval = attrgetter.getOnmouseover(); 
            } else {
               attrval = (String)component.getAttributes().get("onmouseover");
            }
            if (attrval != null) { writer.writeAttribute("onmouseover",attrval,"onmouseover"); }
            if (attrgetter != null) {
               attrval = attrgetter.getOnmouseup(); 
            } else {
               attrval = (String)component.getAttributes().get("onmouseup");
            }
            if (attrval != null) { writer.writeAttribute("onmouseup",attrval,"onmouseup"); }
            if (attrgetter != null) {
               attrval = attrgetter.getOnselect(); 
            } else {
               attrval = (String)component.getAttributes().get("onselect");
            }
            if (attrval != null) { writer.writeAttribute("onselect",attrval,"onselect"); }
            // Read-only state is decided by ReadOnlyAdapterRenderer rather than a plain attribute
            // lookup, and it applies to typed and map-backed components alike.
            if (ReadOnlyAdapterRenderer.isReadOnly(context,component)) {
                writer.writeAttribute("readonly","readonly","readonly");
            }
            if (attrgetter != null) {
                attrintval = attrgetter.getRows(); 
                if (attrintval >= 0) { writer.writeAttribute("rows",Integer.valueOf(attrintval),"rows"); }
            } else {
                attrintobj = (Integer) component.getAttributes().get("rows");
                
                // rows follows the same rule as cols: a missing or negative value writes no
                // attribute.
                if(attrintobj != null) {
                    if (attrintobj >= 0) { writer.writeAttribute("rows",attrintobj,"rows"); }
                } 
            }
            if (attrgetter != null) {
               attrval = attrgetter.getStyle(); 
            } else {
               attrval = (String)component.getAttributes().get("style");
            }
            if (attrval != null) { writer.writeAttribute("style",attrval,"style"); }
            if (attrgetter != null) {
               attrval = attrgetter.getStyleClass(); 
            } else {
               attrval = (String)component.getAttributes().get("styleClass");
            }
            // The styleClass property is written out as the HTML class attribute.
            if (attrval != null) { writer.writeAttribute("class",attrval,"class"); }
            if (attrgetter != null) {
               attrval = attrgetter.getTabindex(); 
            } else {
               attrval = (String)component.getAttributes().get("tabindex");
            }
            if (attrval != null) { writer.writeAttribute("tabindex",attrval,"tabindex"); }
            if (attrgetter != null) {
               attrval = attrgetter.getTitle(); 
            } else {
               attrval = (String)component.getAttributes().get("title");
            }
            if (attrval != null) { writer.writeAttribute("title",attrval,"title"); }
       }
        // AttrsEx support
       if(component instanceof FacesAttrsObject) {
           // Extra attributes are appended after all the standard ones, so they come last in the
           // tag.
           AttrsUtil.encodeAttrs(context, writer, ((FacesAttrsObject)component));
       }
    }

    /**
     * Protected hook that returns the Dojo type DojoUtil applied; null counts as no Dojo type and
     * selects the plain onclick mode in writeId.
     */
    protected String writeDojoAttributes(FacesContext context, FacesDojoComponent inputComp) throws IOException {
        return DojoUtil.addDojoAttributes(context, inputComp);
    }
    
    
}
