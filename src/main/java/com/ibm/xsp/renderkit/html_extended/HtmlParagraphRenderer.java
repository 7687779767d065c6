/*
 * Renders a component as an HTML p element. encodeBegin passes the fixed tag name and a one-entry
 * attribute list to the inherited four-argument HtmlTagRenderer helper, and encodeEnd passes the
 * same tag name to the inherited closing helper. When the component is an XspParagraph, the
 * encodeAllAttributes override reads every attribute from the typed getters and never looks at the
 * attrs array. Any other component falls through to the superclass version, which receives that
 * array unchanged.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.xsp.component.xp.XspParagraph;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class HtmlParagraphRenderer extends HtmlTagRenderer {

	/**
	 * Shared by encodeBegin and encodeEnd, so the opening and closing tags always name the same
	 * element.
	 */
	private static final String TAG = "p"; //$NON-NLS-1$
	/**
	 * Handed to the inherited encodeBegin helper; the XspParagraph branch of encodeAllAttributes
	 * never reads it, so adding a name here alone changes nothing for XspParagraph output.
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
	 * For an XspParagraph, writes dir, lang, the key and mouse handlers, role, style, class and
	 * title in that fixed order. Each one is guarded so that a null or empty value emits nothing;
	 * for example, a title of "" writes no title attribute at all. The third writeAttribute
	 * argument names the component property that the value came from.
	 */
	protected void encodeAllAttributes(FacesContext context, UIComponent component, ResponseWriter writer, String[] attrs) throws IOException {
		if (component instanceof XspParagraph) {
			XspParagraph xspComp = (XspParagraph)component;
			String dir = xspComp.getDir();
			if(dir!=null && dir.length()>0) {
				writer.writeAttribute("dir", dir, "dir"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String lang = xspComp.getLang();
			if(lang!=null && lang.length()>0) {
				writer.writeAttribute("lang", lang, "lang"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			// Event handler scripts are written as given; the getter's value goes straight into
			// the attribute.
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
				// The HTML attribute is class, while the component property is styleClass, so the
				// two writeAttribute names differ here only.
				writer.writeAttribute("class", styleClass, "styleClass"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String title = xspComp.getTitle();
			if(title!=null && title.length()>0) {
				writer.writeAttribute("title", title, "title"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
		}
		else {
			// A component that is not an XspParagraph takes the generic path, with the attrs array
			// passed along.
			super.encodeAllAttributes(context, component, writer, attrs);
		}
	}
	
}
