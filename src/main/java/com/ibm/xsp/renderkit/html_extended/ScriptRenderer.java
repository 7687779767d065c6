/*
 * Writes one HTML script element for an output-script component, all inside encodeBegin. Each
 * property comes from the typed XspOutputScript getters when the component is one, and from the
 * generic attribute map otherwise. Inline text takes precedence over src: a non-empty value is
 * written as the body and src is dropped. When both value and src are empty, nothing at all is
 * emitted. A relative src path is turned into a resource URL by getScriptURL before it is written.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.xp.XspOutputScript;
import com.ibm.xsp.renderkit.html_basic.AttrsUtil;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.JSUtil;

import java.io.IOException;

import javax.faces.application.ViewHandler;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

public class ScriptRenderer extends Renderer {

    /**
     * Used when no type is set, so the type attribute is always present on the element.
     */
    private static final String type_default = "text/javascript";

    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        if (context==null || component==null)   throw new NullPointerException();
        if (!component.isRendered()) {
            return;
        }
        // Stays null for any other component class, and every property below then falls back to
        // the attribute map.
        XspOutputScript s;
        if (component instanceof XspOutputScript) {
            s = (XspOutputScript) component;
        } else {
            s = null;
        }
        String type = (s!=null) 
            ? s.getType() 
            : (String) component.getAttributes().get("type") ;
        if (type==null) {
            type = type_default;
        }
        String charset = (s!=null) 
            ? s.getCharset() 
            : (String) component.getAttributes().get("charset") ;
        String src = (s!=null) 
            ? s.getSrc() 
            : (String) component.getAttributes().get("src") ;
        boolean defer = (s!=null) 
            ? s.isDefer() 
            : RenderUtil.getBooleanValue(component.getAttributes().get("defer")) ;
        // Any object value is converted with toString, so a non-string value becomes its text form
        // as inline script.
        String value = null;
        if (s!=null) {
            Object v = s.getValue();
            if(v!=null) {
            	value = v.toString();
            }
        } else {
        	Object v = component.getAttributes().get("value");
        	if(v!=null) {
        		value = v.toString();
        	}
    	}
		String dojoEvent = (s!=null) 
            ? s.getDojoEvent() 
            : (String) component.getAttributes().get("dojoEvent") ;
        String dojoArgs = (s!=null) 
            ? s.getDojoArgs() 
            : (String) component.getAttributes().get("dojoArgs") ;
        ResponseWriter w = context.getResponseWriter();
        boolean hasTextContent = StringUtil.isNotEmpty(value);
        // Example: an empty value with src "/js/a.js" still writes the element, while an empty
        // value and empty src write nothing, not even the trailing newline.
        if(hasTextContent || StringUtil.isNotEmpty(src)) {
            w.startElement("script",component);
            w.writeAttribute("type",type,"type");
            
            if(defer) {
                w.writeAttribute("defer","true","defer");
            }
            
            if(charset!=null) {
            	w.writeAttribute("charset",charset,"charset");
            }	
            if(StringUtil.isNotEmpty(dojoEvent)) {
                w.writeAttribute("event",dojoEvent,"dojoEvent");
            }	
            if(StringUtil.isNotEmpty(dojoArgs)) {
                w.writeAttribute("args",dojoArgs,"dojoArgs");
            }	
            
            // src is written only without inline text, so a component that has both keeps its body
            // and loses src.
            if(!hasTextContent) {
                w.writeURIAttribute("src", getScriptURL(src, context), "src");
            }
            
            // Extra attributes are written after the fixed ones, while the start tag is still open
            // and before any body text.
            if(component instanceof FacesAttrsObject) {
                AttrsUtil.encodeAttrs(context, w , (FacesAttrsObject) component);
            }
            
            if(hasTextContent) {
                JSUtil.writelnAfterStartTag(w);
                w.writeText(value, null);
                JSUtil.writeln(w);
            }
            
            w.endElement("script");
            JSUtil.writeln(w);
        }
    }

    /**
     * The element is closed within encodeBegin, so any children the framework renders come after
     * the closing script tag.
     */
    @Override
    public boolean getRendersChildren() {
        return false;
    }
    
    /**
     * Example with context path "/app": "/js/a.js" goes through the ViewHandler and becomes
     * "/app/js/a.js", "/app/js/a.js" is left as is, and "js/a.js" skips that step. Every result
     * except an absolute URL then goes through encodeResourceURL, and absolute URLs are returned
     * untouched.
     */
    private String getScriptURL(String relativeUrl, FacesContext context) {
        if(FacesUtil.isAbsoluteUrl(relativeUrl)) {
          return relativeUrl;
        }
        
        if(relativeUrl.startsWith("/") && !relativeUrl.startsWith(context.getExternalContext().getRequestContextPath())) {
          ViewHandler vh = context.getApplication().getViewHandler();
          relativeUrl = vh.getResourceURL(context, relativeUrl);
        }
      
        return context.getExternalContext().encodeResourceURL(relativeUrl);
    }
}
