/*
 * Renders a link component as an HTML anchor, optionally wrapped in a span that carries the outer
 * style class. Each link setting is read from the typed getters of an XspOutputLink, or otherwise
 * from the component's attribute map under the same names. JSF calls the methods in order:
 * encodeBegin opens the span and the anchor and writes the attributes, encodeChildren writes the
 * child components and then the link text inside the anchor, and encodeEnd closes the anchor. The
 * span is closed only if encodeBegin stored an encode parameter on the component, and encodeEnd
 * reads that parameter back.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.complex.Parameter;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.FacesOutputFiltering;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.component.internal.UIViewColumnLink;
import com.ibm.xsp.component.xp.XspOutputLink;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.renderkit.ContentTypeRendererUtil;
import com.ibm.xsp.renderkit.html_basic.AttrsUtil;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.HtmlUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

/**
 * Link renderer.
 * This renderer is capable of rendering both XspOutputLink components (including
 * UIViewColumnLink) and other components that carry the link data in their attributes.
 */
public class LinkRendererEx extends Renderer {

	/**
	 * Returning true tells JSF that this renderer writes the children itself in encodeChildren, so
	 * they end up inside the anchor, ahead of the link text.
	 */
	public boolean getRendersChildren() {
		return true;
	}

	/**
	 * Writes the child components, then an optional unread mark, then the link text filtered and
	 * rendered for its content type. Text that is null or empty writes nothing.
	 */
	public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
		// render the children
		if( !component.isRendered()) {
			// An unrendered link writes neither its children nor its text.
			return;
		}
		FacesUtil.renderChildren(context, component);
		
		// get the response writer
		ResponseWriter writer = context.getResponseWriter();
		// The children were already rendered above, so only the unread mark and the text are
		// skipped when the writer is the AJAX null writer.
		if(AjaxUtil.isAjaxNullResponseWriter(writer)) {
			return;
		}

		// check if our component
		XspOutputLink xlink = (component instanceof XspOutputLink) ? (XspOutputLink) component : null;
		
		// retrieve the text and content type either from the parameters or attributes
		String text;
		String contentType;
		if(component instanceof XspOutputLink) {
			text = xlink.getText();
			contentType = xlink.getContentType();
			// With no explicit content type, the escape flag decides: escape true gives "text",
			// and false gives "html".
			if(StringUtil.isEmpty(contentType)) {
				contentType = xlink.isEscape() ? "text" : "html";
			}
			// The unread mark is written before the text, so in the output it comes ahead of the
			// link label.
			if(component instanceof UIViewColumnLink && ((UIViewColumnLink)component).isShowUnreadMark()) {
				// add the unread mark
				HtmlUtil.encodeUnreadMarkImage(writer, component, context);
			}
			
		} else {
			// Attribute-based components supply the same settings as untyped map entries, and
			// these are cast to String.
			text = (String)component.getAttributes().get("text");
			
			contentType = (String)component.getAttributes().get("contentType");
			if(StringUtil.isEmpty(contentType)) {
				Boolean escape = (Boolean) component.getAttributes().get("escape");
				// Unlike the XspOutputLink path, a missing escape attribute means escaping: null
				// gives "text", TRUE gives "text", and only an explicit FALSE gives "html".
				contentType = (escape!=null && !escape) ? "html" : "text"; 
			}
		}
		
		// render it !
		if(StringUtil.isNotEmpty(text)) {
			// Filtering runs only when the component implements FacesOutputFiltering and names a
			// filter, and it runs before the content-type rendering. The context is cast to
			// FacesContextEx without a type check.
			if(component instanceof FacesOutputFiltering) {
				String filterName = ((FacesOutputFiltering)component).getHtmlFilterName();
				if(filterName!=null) {
					text = ((FacesContextEx)context).filterHtml(filterName, text);
				}
			}
			// The content type chooses how the text is written: "text" content is escaped, while
			// "html" content is written as markup.
			ContentTypeRendererUtil.render(context, component, writer, contentType, text);
		}
	}
	/**
	 * Opens the optional span and the anchor, then writes the id, the href, each presentational
	 * and event attribute, and the custom attributes. Each value comes from the XspOutputLink
	 * getter when there is one, otherwise from the attribute map.
	 */
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		if(context==null || component==null) {
			throw new NullPointerException(); 
		}

		// get the response writer
		ResponseWriter writer = context.getResponseWriter();		
		// Nothing is opened here for the AJAX null writer, which matches encodeEnd returning early
		// in the same case.
		if(AjaxUtil.isAjaxNullResponseWriter(writer)) {
			return;
		}

		// Handle the common parameters, which can either stored in the attributes
		// or in a XspOutputLink.
		//////////////////////////////////////////////////////////////////////////
		XspOutputLink xlink = null;
		if(component instanceof XspOutputLink) {
			xlink = (XspOutputLink)component;
		}
		String value = null;
		String ocsc = null;
		if(xlink!=null) {
			Object v = xlink.getValue();
			value = v!=null ? v.toString() : null;
			ocsc = xlink.getOuterStyleClass();
		} else {
			Object v = component.getAttributes().get("value");
			value = v!=null ? v.toString() : null;
			ocsc = (String)component.getAttributes().get("outerStyleClass");
		}
		// The anchor's id is the component's full client id, not its local id.
		String clientId = component.getClientId(context);

		
		
		// Render the outer style class
		//////////////////////////////////////////////////////////////////////////

		// We add an html span around the html link
		if(StringUtil.isNotEmpty(ocsc)) {
			// This marker is what encodeEnd checks to decide whether to close the span, so the two
			// must stay paired. A span opened without it would never be closed.
			HtmlUtil.storeEncodeParameter(context, component, Boolean.TRUE);
			writer.startElement("span", component);
			writer.writeAttribute("class", ocsc, "outerStyleClass");
		}


		// Render the attributes
		//////////////////////////////////////////////////////////////////////////
			
		writer.startElement("a", component);
		writer.writeAttribute("id", clientId, null);

		// Query parameters are appended only for XspOutputLink and only when a value exists.
		// RenderUtil.writeLinkAttribute then writes the final URL.
		if(StringUtil.isNotEmpty(value)) {
			if(xlink!=null) {
				value = addParameters(context, xlink, value);
			}
			RenderUtil.writeLinkAttribute(context, writer, value);
			
		} else {
			// With an empty or missing value the anchor still gets href="#" and stays a link.
			writer.writeAttribute("href", "#", null);
		}
		
		String style = null;
		if(xlink!=null) {
			style = xlink.getStyle();
		} else {
			style = (String)component.getAttributes().get("style");
		}
		// Only null is filtered out, so an empty string still writes an empty attribute. The same
		// holds for each attribute below.
		if(style!=null) {
			writer.writeAttribute("style", style, "style");
		}

		String scslass = null;
		if(xlink!=null) {
			scslass = xlink.getStyleClass();
		} else {
			scslass = (String)component.getAttributes().get("styleClass");
		}
		if(scslass!=null) {
			writer.writeAttribute("class", scslass, "class");
		}
		
		String dir = null;
		if(xlink!=null) {
			dir = xlink.getDir();
		} else {
			dir = (String)component.getAttributes().get("dir");
		}
		if(dir!=null) {
			writer.writeAttribute("dir", dir, "dir");
		}
		
		String lang = null;
		if(xlink!=null) {
			lang = xlink.getLang();
		} else {
			lang = (String)component.getAttributes().get("lang");
		}
		if(lang!=null) {
			writer.writeAttribute("lang", lang, "lang");
		}
		
		String title = null;
		if(xlink!=null) {
			title = xlink.getTitle();
		} else {
			title = (String)component.getAttributes().get("title");
		}
		if(title!=null) {
			writer.writeAttribute("title", title, "title");
		}
		
		String tabindex = null;
		if(xlink!=null) {
			tabindex = xlink.getTabindex();
		} else {
			tabindex = (String) component.getAttributes().get("tabindex");
		}
		if(tabindex!=null) {
			writer.writeAttribute("tabindex", tabindex, "tabindex");
		}
		
		String accesskey = null;
		if(xlink!=null) {
			accesskey = xlink.getAccesskey();
		} else {
			accesskey = (String)component.getAttributes().get("accesskey");
		}
		if(accesskey!=null) {
			writer.writeAttribute("accesskey", accesskey, "accesskey");
		}
		
		String role = null;
		if(xlink!=null) {
			role = xlink.getRole();
		} else {
			role = (String)component.getAttributes().get("role");
		}
		if(role!=null) {
			writer.writeAttribute("role", role, "role");
		}
		
		String charset = null;
		if(xlink!=null) {
			charset = xlink.getCharset();
		} else {
			charset = (String)component.getAttributes().get("charset");
		}
		if(charset!=null) {
			writer.writeAttribute("charset", charset, "charset");
		}
		
		String coords = null;
		if(xlink!=null) {
			coords = xlink.getCoords();
		} else {
			coords = (String)component.getAttributes().get("coords");
		}
		if(coords!=null) {
			writer.writeAttribute("coords", coords, "coords");
		}
		
		String hreflang = null;
		if(xlink!=null) {
			hreflang = xlink.getHreflang();
		} else {
			hreflang = (String)component.getAttributes().get("hreflang");
		}
		if(hreflang!=null) {
			writer.writeAttribute("hreflang", hreflang, "hreflang");
		}
		
		String rel = null;
		if(xlink!=null) {
			rel = xlink.getRel();
		} else {
			rel = (String)component.getAttributes().get("rel");
		}
		if(rel!=null) {
			writer.writeAttribute("rel", rel, "rel");
		}
		
		String rev = null;
		if(xlink!=null) {
			rev = xlink.getRev();
		} else {
			rev = (String)component.getAttributes().get("rev");
		}
		if(rev!=null) {
			writer.writeAttribute("rev", rev, "rev");
		}
		
		String ltype = null;
		if(xlink!=null) {
			ltype = xlink.getType();
		} else {
			ltype = (String)component.getAttributes().get("type");
		}
		if(ltype!=null) {
			writer.writeAttribute("type", ltype, "type");
		}
		
		String target = null;
		if(xlink!=null) {
			target = xlink.getTarget();
		} else {
			target = (String)component.getAttributes().get("target");
		}
		// On the Notes platform an empty target falls back, in order, to the view root's default
		// link target and then to the "xsp.default.link.target" property. On other platforms the
		// component's own value is used as it stands.
		if(Platform.getInstance().isPlatform("Notes")) {
			if(StringUtil.isEmpty(target)) {
				// The view root is cast to UIViewRootEx without a type check.
				UIViewRootEx root = (UIViewRootEx)context.getViewRoot();
				if(root!=null) {
					target = root.getDefaultLinkTarget();
				}
			}
			if(StringUtil.isEmpty(target)) {
				FacesContext _context = context;
				FacesContextEx contextEx = (_context instanceof FacesContextEx) ? (FacesContextEx)_context : null;
				if(contextEx!=null) {
					target = contextEx.getProperty("xsp.default.link.target");
				}
			}
		}
		// An empty target that survives the fallbacks, or one given on another platform, is still
		// written, because only null is skipped.
		if(target!=null) {
			writer.writeAttribute("target", target, "target");
		}

		String shape = null;
		if(xlink!=null) {
			shape = xlink.getShape();
		} else {
			shape = (String)component.getAttributes().get("shape");
		}
		if(shape!=null) {
			writer.writeAttribute("shape", shape, "shape");
		}
		

		// =================================================================
		// The Javascript attributes 
		// =================================================================
		String onblur = null;
		// Each script handler is written as given, with no wrapping. Like the attributes above,
		// only a null handler is skipped.
		if(xlink!=null) {
			onblur = xlink.getOnblur();
		} else {
			onblur = (String) component.getAttributes().get("onblur");
		}
		if(onblur!=null) {
			writer.writeAttribute("onblur", onblur, "onblur");
		}

		String onclick = null;
		if(xlink!=null) {
			onclick = xlink.getOnclick();
		} else {
			onclick = (String) component.getAttributes().get("onclick");
		}
		if(onclick!=null) {
			writer.writeAttribute("onclick", onclick, "onclick");
		}

		String onfocus = null;
		if(xlink!=null) {
			onfocus = xlink.getOnfocus();
		} else {
			onfocus = (String) component.getAttributes().get("onfocus");
		}
		if(onfocus!=null) {
			writer.writeAttribute("onfocus", onfocus, "onfocus");
		}

		String onkeydown = null;
		if(xlink!=null) {
			onkeydown = xlink.getOnkeydown();
		} else {
			onkeydown = (String) component.getAttributes().get("onkeydown");
		}
		if(onkeydown!=null) {
			writer.writeAttribute("onkeydown", onkeydown, "onkeydown");
		}

		String onkeypress = null;
		if(xlink!=null) {
			onkeypress = xlink.getOnkeypress();
		} else {
			onkeypress = (String) component.getAttributes().get("onkeypress");
		}
		if(onkeypress!=null) {
			writer.writeAttribute("onkeypress", onkeypress, "onkeypress");
		}

		String onkeyup = null;
		if(xlink!=null) {
			onkeyup = xlink.getOnkeyup();
		} else {
			onkeyup = (String) component.getAttributes().get("onkeyup");
		}
		if(onkeyup!=null) {
			writer.writeAttribute("onkeyup", onkeyup, "onkeyup");
		}

		String onmousedown = null;
		if(xlink!=null) {
			onmousedown = xlink.getOnmousedown();
		} else {
			onmousedown = (String) component.getAttributes().get("onmousedown");
		}
		if(onmousedown!=null) {
			writer.writeAttribute("onmousedown", onmousedown, "onmousedown");
		}

		String onmousemove = null;
		if(xlink!=null) {
			onmousemove = xlink.getOnmousemove();
		} else {
			onmousemove = (String) component.getAttributes().get("onmousemove");
		}
		if(onmousemove!=null) {
			writer.writeAttribute("onmousemove", onmousemove, "onmousemove");
		}

		String onmouseout = null;
		if(xlink!=null) {
			onmouseout = xlink.getOnmouseout();
		} else {
			onmouseout = (String) component.getAttributes().get("onmouseout");
		}
		if(onmouseout!=null) {
			writer.writeAttribute("onmouseout", onmouseout, "onmouseout");
		}

		String onmouseover = null;
		if(xlink!=null) {
			onmouseover = xlink.getOnmouseover();
		} else {
			onmouseover = (String) component.getAttributes().get("onmouseover");
		}
		if(onmouseover!=null) {
			writer.writeAttribute("onmouseover", onmouseover, "onmouseover");
		}

		String onmouseup = null;
		if(xlink!=null) {
			onmouseup = xlink.getOnmouseup();
		} else {
			onmouseup = (String) component.getAttributes().get("onmouseup");
		}
		if(onmouseup!=null) {
			writer.writeAttribute("onmouseup", onmouseup, "onmouseup");
		}

		// Encode the custom attributes as well
		if(component instanceof FacesAttrsObject) {
			// Custom attributes are written last, after every built-in attribute.
			AttrsUtil.encodeAttrs(context, writer, (FacesAttrsObject) component);
		}
	}	
	
	
	
	
    // ------------------------------------------------------------------------
    //  encodeEnd
    // ------------------------------------------------------------------------

    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
		// Closes the anchor, then the outer span if encodeBegin opened one.
		if(context==null || component==null) {
			throw new NullPointerException(); 
		}
		
        ResponseWriter writer = context.getResponseWriter();
        if(AjaxUtil.isAjaxNullResponseWriter(writer)) {
        	return;
        }

        // This runs unconditionally, which relies on encodeBegin having opened the anchor with the
        // same writer.
        writer.endElement("a");
        
        // Close the outer style class if necessary
        Object attr = HtmlUtil.readEncodeParameter(context, component);
        // A non-null stored parameter means encodeBegin wrote the span start for a non-empty outer
        // style class.
        if(attr!=null) {
        	writer.endElement("span");
        }
	}

    
	
    
    // ------------------------------------------------------------------------
    // Helper methods
    // ------------------------------------------------------------------------
    
    private String addParameters(FacesContext context, XspOutputLink xlink, String url) {
    	// Appends each parameter as name=value, starting with '?' if the URL has no query yet,
    	// otherwise '&'. Example: "a.xsp" with x=1 and y=2 gives "a.xsp?x=1&y=2"; "a.xsp?p=0" with
    	// x=1 gives "a.xsp?p=0&x=1". Names are appended as given; values are URL-encoded, and a null value becomes empty.
    	List/*<Parameter>*/ params = xlink.getParameters();
    	// With null parameters the URL is returned unchanged. An empty list returns a copy equal
    	// to it.
    	if(params!=null) {
    		StringBuilder b = new StringBuilder(url);
    		// Any '?' anywhere in the URL counts as an existing query, so the first parameter is
    		// joined with '&'.
    		boolean hasq = url.indexOf('?')>=0;
    		for(Iterator it = params.iterator(); it.hasNext(); ) {
    			Parameter p = (Parameter)it.next();
    			if(!hasq) {
    				b.append("?");
    				hasq=true;
    			} else {
    				b.append("&");
    			}
    			String value = p.getValue(); 
        		b.append(p.getName()).append("=").append(encodeParamValue(value));
    		}
    		return b.toString();
    	}
    	return url;
    }

    /**
     * URL-encodes a parameter value as UTF-8, where a space becomes "+" and "&" becomes "%26", and
     * turns null into an empty string.
     */
    private static String encodeParamValue(String value) {
    	if(value==null) {
    		return "";
    	}
    	try {
    		return URLEncoder.encode(value, "UTF-8");
    	} catch(UnsupportedEncodingException e) {
    		// UTF-8 is always supported by the Java platform, so this fallback, which returns the
    		// value unencoded, is not expected to run.
    		return value;
    	}
    }
}
