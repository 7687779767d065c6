/*
 * A JSF renderer base class whose lifecycle overrides only call the Renderer defaults, so
 * subclasses inherit standard decoding and encoding unchanged. It also adds a helper that builds
 * resource URLs and static helpers that append JSON-style literals to a StringBuilder. The JSON
 * helpers write bare values with no separators, so callers add the commas, brackets and keys
 * themselves.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.FastStringBuffer;
import com.ibm.xsp.util.JavaScriptUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;
import javax.faces.render.Renderer;

/**
 * Base class for the dynamic renderers used in AJAX.
 */
public abstract class AbstractAjaxRenderer extends Renderer {
	
	@Override
    public String convertClientId(FacesContext context, String clientId) {
		return super.convertClientId(context, clientId);
	}

	@Override
    public void decode(FacesContext context, UIComponent component) {
		super.decode(context, component);
	}

	@Override
    public void encodeBegin(FacesContext context, UIComponent component)
            throws IOException {
		super.encodeBegin(context, component);
	}

    public String encodeResource(FacesContext context, String name) {
    	FastStringBuffer sb = new FastStringBuffer();
    	// The URL is the request context path, then "/.ibmxspres/", then the name, passed through
    	// encodeResourceURL; e.g. context path "/app" and name "a.js" give "/app/.ibmxspres/a.js"
    	// before encoding.
    	sb.append("/.ibmxspres/");
    	// The name is appended as is, so a name that starts with a slash produces a double slash
    	// in the path.
    	sb.append(name);
        ExternalContext extContext = context.getExternalContext();
        String contextPath = context.getExternalContext().getRequestContextPath();
        return extContext.encodeResourceURL(contextPath + sb.toString());
    }

	@Override
    public void encodeChildren(FacesContext context, UIComponent component)
            throws IOException {
		super.encodeChildren(context, component);
	}

	@Override
    public void encodeEnd(FacesContext context, UIComponent component)
            throws IOException {
		super.encodeEnd(context, component);
	}

	@Override
    public Object getConvertedValue(FacesContext context, UIComponent component,
            Object submittedValue) throws ConverterException {
		return super.getConvertedValue(context, component, submittedValue);
	}

	@Override
    public boolean getRendersChildren() {
		return super.getRendersChildren();
	}
	
	//
	// Tools functions to ease JSon building...
	//
    public static void addNull(final StringBuilder b) {
    	// Writes the bare null literal; the caller supplies any key or comma.
    	b.append("null"); 
    }
    public static void addInteger(final StringBuilder b, int n) {
    	b.append(Integer.toString(n)); 
    }
    public static void addBoolean(final StringBuilder b, boolean f) {
    	b.append(f ? "true" : "false"); 
    }
    public static void addDouble(final StringBuilder b, double n) {
    	// Double.toString always keeps a fractional part or uses exponent form, e.g. 3 becomes
    	// "3.0" and 1e10 becomes "1.0E10".
    	b.append(Double.toString(n)); 
    }
    public static void addJavascriptString(final StringBuilder b, final String s) {
    	// Quoting and escaping of the string are left entirely to JavaScriptUtil.addString.
    	JavaScriptUtil.addString(b,s); 
    }
}
