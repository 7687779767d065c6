/*
 * Renders a component as an HTML td table cell. encodeBegin and encodeEnd delegate to the
 * inherited HtmlTagRenderer helpers with the td tag, and encodeBegin also passes a six-name
 * attribute list. For an XspTableCell, encodeAllAttributes writes attributes from the typed
 * getters. String values are skipped when null or empty. The integer colspan and rowspan values
 * are skipped only when they equal Integer.MIN_VALUE. Other component types use the superclass
 * attribute encoder.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.xsp.component.xp.XspTableCell;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * HtmlTableCellRenderer
 */
public class HtmlTableCellRenderer extends HtmlTagRenderer {

	/**
	 * Tag name used for both the opening and the closing of the cell.
	 */
	static final String TAG = "td"; //$NON-NLS-1$
	/**
	 * Given to the inherited encodeBegin helper; the XspTableCell branch below does not read it.
	 */
	static final String[] ATTRS = new String[]{"rowspan","colspan","align","valign","title","role"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	@Override
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		encodeBegin(context, component, TAG, ATTRS);
	}

	public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
		encodeEnd(context, component, TAG);
	}

	/**
	 * Attributes come out in alphabetical order of property name, from align through valign.
	 * colspan and rowspan are interleaved at their alphabetical positions rather than grouped with
	 * the other table-specific values.
	 */
	protected void encodeAllAttributes(FacesContext context, UIComponent component, ResponseWriter writer, String[] attrs) throws IOException {
		if (component instanceof XspTableCell) {
			XspTableCell xspComp = (XspTableCell)component;
			
						// Empty alignment strings are treated as absent, so no align attribute is
						// emitted for "".
						String align = xspComp.getAlign(); 
			    if (align!=null && align.length()>0) { 
			    writer.writeAttribute("align", align, "align"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
			
 						
			// colspan is a primitive int, so it cannot be null; Integer.MIN_VALUE is the value
			// treated as unset. A colspan of 2 writes colspan="2", while 0 or a negative value
			// other than MIN_VALUE is still written as it stands.
			int colspan = xspComp.getColspan();
			if (colspan!=Integer.MIN_VALUE) { 
				// The int is autoboxed to an Integer for the Object-valued writeAttribute
				// parameter.
				writer.writeAttribute("colspan", colspan, "colspan"); //$NON-NLS-1$ //$NON-NLS-2$
			}
    						
			String dir = xspComp.getDir(); 
			    if (dir!=null && dir.length()>0) { 
			    writer.writeAttribute("dir", dir, "dir"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
    						
			String lang = xspComp.getLang(); 
			    if (lang!=null && lang.length()>0) { 
			    writer.writeAttribute("lang", lang, "lang"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
    						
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
 						
			// Same sentinel rule as colspan: only Integer.MIN_VALUE suppresses the attribute, so
			// rowspan 3 writes rowspan="3".
			int rowspan = xspComp.getRowspan();
			if (rowspan!=Integer.MIN_VALUE) { 
				writer.writeAttribute("rowspan", rowspan, "rowspan"); //$NON-NLS-1$ //$NON-NLS-2$
			}
    						
			String style = xspComp.getStyle(); 
			    if (style!=null && style.length()>0) { 
			    writer.writeAttribute("style", style, "style"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
    						
			String styleClass = xspComp.getStyleClass(); 
			    if (styleClass!=null && styleClass.length()>0) { 
			    // The HTML name class is paired with the component property name styleClass.
			    writer.writeAttribute("class", styleClass, "styleClass"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
    						
			String title = xspComp.getTitle(); 
			    if (title!=null && title.length()>0) { 
			    writer.writeAttribute("title", title, "title"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
    						
			// valign is the last attribute written for a cell.
			String valign = xspComp.getValign(); 
			    if (valign!=null && valign.length()>0) { 
			    writer.writeAttribute("valign", valign, "valign"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
    						
		}
		else {
			// A component that is not an XspTableCell is handled by the superclass, which receives
			// the attrs array.
			super.encodeAllAttributes(context, component, writer, attrs);
		}
	}
	
}
