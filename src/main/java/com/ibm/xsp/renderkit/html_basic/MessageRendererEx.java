/*
 * Wraps the library's message output in a span that carries dir and role. encodeBegin opens the
 * span after the library's encodeBegin, and encodeEnd closes it after the library's encodeEnd
 * writes the message, so the span encloses it. Both methods return early for an unrendered
 * component or an Ajax null writer, so a span is opened exactly when one is closed. encodeEnd also
 * marks the FacesContextEx as having displayed an error.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.xp.XspMessage;
import com.ibm.xsp.context.FacesContextEx;
import com.sun.faces.renderkit.html_basic.MessageRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class MessageRendererEx extends MessageRenderer {

	public MessageRendererEx() {
		super();
	}

	@Override
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        if(!component.isRendered()) {
            return;
        }
        // xsp is null for other component types; dir and role then come from the attribute map.
        XspMessage xsp = (component instanceof XspMessage)? (XspMessage)component: null;
        ResponseWriter w = context.getResponseWriter();
        if(AjaxUtil.isAjaxNullResponseWriter(w)) {
            return;
        }
        super.encodeBegin(context,component);
        // Now, add the additional dir and role attributes
        String elementName = "span";
        w.startElement(elementName, component);
        
        String dir = (xsp!=null)? xsp.getDir(): (String)component.getAttributes().get("dir");
		// Only null is skipped, so an empty dir is still written as dir="".
		if(dir!=null){
			w.writeAttribute("dir", dir, "dir");
        }
        
        String role = (xsp!=null)? xsp.getRole(): (String)component.getAttributes().get("role");
        // A null or empty role becomes "alert", so every span written here carries a role.
        if(StringUtil.isEmpty(role)) {
        	role = "alert";
        }
        w.writeAttribute("role", role, "role");
        
        if(component instanceof FacesAttrsObject) {
        	AttrsUtil.encodeAttrs(context, w, (FacesAttrsObject)component);
        }
	}
	
	@Override
    public void encodeEnd(FacesContext context,UIComponent component) throws IOException {
        if(!component.isRendered()) {
            return;
        }
        ResponseWriter w = context.getResponseWriter();
        if(AjaxUtil.isAjaxNullResponseWriter(w)) {
            return;
        }
        super.encodeEnd(context,component);
    	w.endElement("span");
        // warn that an error has been displayed  
        if (context instanceof FacesContextEx) {
        	FacesContextEx contextEx = (FacesContextEx)context;
            contextEx.setErrorDisplayed(true);
        }
    }

}
