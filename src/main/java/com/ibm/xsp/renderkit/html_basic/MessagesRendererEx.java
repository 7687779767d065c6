package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.xp.XspMessages;
import com.ibm.xsp.context.FacesContextEx;
import com.sun.faces.renderkit.html_basic.MessagesRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * This class overrides the base class to add role="alert".
 */
public class MessagesRendererEx extends MessagesRenderer {

	public MessagesRendererEx() {
		super();
	}
	
	/**
	 * Override of super class to open a span carrying the role attribute.
	 */
	@Override
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        if(!component.isRendered()) {
            return;
        }
        XspMessages xsp = (component instanceof XspMessages)? (XspMessages)component: null;
        ResponseWriter w = context.getResponseWriter();
        // This check must match the one in encodeEnd so the span opens and closes together.
        if(AjaxUtil.isAjaxNullResponseWriter(w)) {
            return;
        }
        super.encodeBegin(context,component);
        // add the additional role attribute
        String elementName = "span";
        // Wrapping span that carries the role; it is closed in encodeEnd.
        w.startElement(elementName, component);
        String role = (xsp!=null)? xsp.getRole(): (String)component.getAttributes().get("role");
        // Missing or empty role falls back to "alert".
        if(StringUtil.isEmpty(role)) {
        	role = "alert";
        }
        w.writeAttribute("role", role, "role");
	}

	protected void writeCustomAttributes(ResponseWriter writer, UIComponent component) throws IOException {
		
        // if we have a layout attribute of "table", add in a role of "presentation"
        String v = (String)component.getAttributes().get("layout");
        // A table layout is marked presentation so it is not read as a data table.
        if((v!=null) && v.equals("table")) {
            writer.writeAttribute("role", "presentation", null);
        }
        
        if(component instanceof FacesAttrsObject) {
        	FacesAttrsObject aob = (FacesAttrsObject)component;
        	// The current context is looked up because this method receives no context argument.
        	AttrsUtil.encodeAttrs(FacesContext.getCurrentInstance(), writer, aob);
        }
    }
	
	/**
	 * Override of super parent to close the span tag.
	 */
	@Override
	public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if(!component.isRendered()) {
            return;
        }
        ResponseWriter w = context.getResponseWriter();
        if(AjaxUtil.isAjaxNullResponseWriter(w)) {
            return;
        }
        super.encodeEnd(context,component);
    	// Closes the span opened in encodeBegin, after the base renderer's content.
    	w.endElement("span");
        // warn that an error has been displayed  
        if (context instanceof FacesContextEx) {
        	FacesContextEx contextEx = (FacesContextEx)context;
            // Records that error messages have been displayed.
            contextEx.setErrorDisplayed(true);
        }
    }
	

}
