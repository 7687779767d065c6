/*
 * Renders a component as an HTML span element, using the same pattern as the other tag renderers
 * in this package. Both encode methods pass the span tag to the inherited HtmlTagRenderer helpers.
 * For an XspSpan, encodeAllAttributes pulls each value from the typed getters, writing an
 * attribute only when its value is non-null and non-empty. Any other component class is sent to
 * the superclass attribute encoder together with the attrs array.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.xsp.component.xp.XspSpan;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class HtmlSpanRenderer extends HtmlTagRenderer {

	/**
	 * Single tag constant keeps the start and end of the element matched.
	 */
	private static final String TAG = "span"; //$NON-NLS-1$
	/**
	 * Passed to the inherited encodeBegin helper; only the non-XspSpan path of encodeAllAttributes
	 * forwards it, and the typed branch ignores it.
	 */
	private static final String[] ATTRS = new String[]{"role"}; //$NON-NLS-1$

	@Override
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		encodeBegin(context, component, TAG, ATTRS);
	}

	public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
		encodeEnd(context, component, TAG);
	}

	/**
	 * The typed branch emits attributes in a fixed order: dir and lang first, then the nine key
	 * and mouse handlers, then role, style, class and title. An empty string is treated like null,
	 * so a style of "" produces no style attribute.
	 */
	protected void encodeAllAttributes(FacesContext context, UIComponent component, ResponseWriter writer, String[] attrs) throws IOException {
		if (component instanceof XspSpan) {
			XspSpan xspComp = (XspSpan)component;
			String dir = xspComp.getDir();
			if(dir!=null && dir.length()>0) {
				writer.writeAttribute("dir", dir, "dir"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String lang = xspComp.getLang();
			if(lang!=null && lang.length()>0) {
				writer.writeAttribute("lang", lang, "lang"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			// Handlers are copied verbatim from the component; no escaping or validation happens
			// in this method.
			String onclick = xspComp.getOnclick(); 
			    if (onclick!=null && onclick.length()>0) { 
			    writer.writeAttribute("onclick", onclick, "onclick"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
    						
			String ondblclick = xspComp.getOndblclick(); 
			    if (ondblclick!=null && ondblclick.length()>0) { 
			    writer.writeAttribute("ondblclick", ondblclick, "ondblclick"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
    						
			String onkeydown = xspComp.getOnkeydown(); 
			    if (onkeydown!=null && onkeydown.length()>0) { 
			    writer.writeAttribute("onkeydown", onkeydown, "onkeydown"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
    						
			String onkeypress = xspComp.getOnkeypress(); 
			    if (onkeypress!=null && onkeypress.length()>0) { 
			    writer.writeAttribute("onkeypress", onkeypress, "onkeypress"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
    						
			String onkeyup = xspComp.getOnkeyup(); 
			    if (onkeyup!=null && onkeyup.length()>0) { 
			    writer.writeAttribute("onkeyup", onkeyup, "onkeyup"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
			
			String onmousedown = xspComp.getOnmousedown(); 
			    if (onmousedown!=null && onmousedown.length()>0) { 
			    writer.writeAttribute("onmousedown", onmousedown, "onmousedown"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
    						
			String onmousemove = xspComp.getOnmousemove(); 
			    if (onmousemove!=null && onmousemove.length()>0) { 
			    writer.writeAttribute("onmousemove", onmousemove, "onmousemove"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
    						
			String onmouseout = xspComp.getOnmouseout(); 
			    if (onmouseout!=null && onmouseout.length()>0) { 
			    writer.writeAttribute("onmouseout", onmouseout, "onmouseout"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
    						
			String onmouseover = xspComp.getOnmouseover(); 
			    if (onmouseover!=null && onmouseover.length()>0) { 
			    writer.writeAttribute("onmouseover", onmouseover, "onmouseover"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
    						
			String onmouseup = xspComp.getOnmouseup(); 
			    if (onmouseup!=null && onmouseup.length()>0) { 
			    writer.writeAttribute("onmouseup", onmouseup, "onmouseup"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
			String role = xspComp.getRole();
			if(role!=null && role.length()>0) {
				writer.writeAttribute("role", role, "role"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String style = xspComp.getStyle();
			if(style!=null && style.length()>0) {
				writer.writeAttribute("style", style, "style"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String styleClass = xspComp.getStyleClass();
			if(styleClass!=null && styleClass.length()>0) {
				// The output name is class, but the property name passed as the third argument
				// stays styleClass.
				writer.writeAttribute("class", styleClass, "styleClass"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String title = xspComp.getTitle();
			if(title!=null && title.length()>0) {
				writer.writeAttribute("title", title, "title"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
		}
		else {
			// Fallback for any other component type: the superclass writes the attributes using
			// the attrs list.
			super.encodeAllAttributes(context, component, writer, attrs);
		}
	}
	
}
