/*
 * Renders a component as an HTML table element with an optional caption child. The overridden
 * encodeBegin first validates its inputs, then returns early for an Ajax null writer or an
 * unrendered component. Next it calls the inherited helper, writes focus attributes for components
 * that are not XspTable, and finally writes role and the caption element. For an XspTable,
 * encodeAllAttributes writes attributes from the typed getters and supplies role="presentation"
 * when no role is set. Other components have caption, caption class and role read from the generic
 * attribute map. encodeEnd closes the element with the same tag.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.component.xp.XspTable;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * HtmlTableRenderer
 * 
 */
public class HtmlTableRenderer extends HtmlTagRenderer {

	/**
	 * Tag name shared by the opening and closing of the table element.
	 */
	static final String TAG = "table"; //$NON-NLS-1$
	/**
	 * Names passed to the inherited encodeBegin helper; the XspTable branch of encodeAllAttributes
	 * does not read them.
	 */
	static final String[] ATTRS = new String[]{"summary","border","cellspacing","cellpadding","align"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * The order of steps matters. The attributes, focus attributes and role must all be written
	 * while the table start tag is still open. Starting the caption child element closes that tag,
	 * after which further attributes cannot go on the table.
	 */
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		// Null arguments fail immediately with a bare NullPointerException instead of failing
		// deeper in the rendering calls.
		if (context == null || component == null) {
			throw new NullPointerException();
		}
		ResponseWriter w = context.getResponseWriter();
        // A context without a response writer is rejected the same way.
        if (w == null) {
            throw new NullPointerException();
        }
        // When AjaxUtil identifies the writer as its null response writer, the method returns
        // before producing any output.
        if(AjaxUtil.isAjaxNullResponseWriter(w)) {
	        return; // nothing to do
        }
		// This check runs after the writer checks. An unrendered table therefore writes nothing,
		// but a null writer still throws even when the component is not rendered.
		if (!component.isRendered()) {
		    return;
		}

		// encode the attributes	
		encodeBegin(context, component, TAG, ATTRS);

		// encode the focus attributes if any; an XspTable has already written them in
		// encodeAllAttributes
		if(!(component instanceof XspTable)) {
			encodeFocusAttributes(w,component);
		}
		
		// encode the caption
		String caption = null;
		String captionStyleClass = null;
		String role = null;
		// XspTable values come from typed getters; for any other component the three values are
		// looked up by name in the attribute map.
		XspTable xspComp = component instanceof XspTable ? (XspTable)component : null;
		if(xspComp!=null) {
			caption = xspComp.getCaption();
			captionStyleClass = xspComp.getCaptionStyleClass();
			role = xspComp.getRole();
		} else {
			// Each map value is cast to String, so a non-String value raises ClassCastException. A
			// missing key yields null, and the matching output below is skipped.
			caption = (String)component.getAttributes().get("caption"); //$NON-NLS-1$
			captionStyleClass = (String)component.getAttributes().get("captionStyleClass"); //$NON-NLS-1$
			role = (String)component.getAttributes().get("role"); //$NON-NLS-1$
		}
		// Only null is tested here. The role is written onto the still-open table start tag,
		// before the caption element begins.
		if(role != null){
			w.writeAttribute("role", role, null); //$NON-NLS-1$
		}
		// Any non-null caption, including "", produces a caption element. Its class attribute is
		// skipped only when captionStyleClass is null.
		if(caption!=null) {
            w.startElement("caption", component); //$NON-NLS-1$
            if(captionStyleClass!=null) {
            	w.writeAttribute("class", captionStyleClass, null); //$NON-NLS-1$
            }
            // writeText escapes the caption text, so markup inside the caption appears literally
            // in the page.
            w.writeText(caption, "caption"); //$NON-NLS-1$
            w.endElement("caption"); //$NON-NLS-1$
		}
	 }

	 public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
		 encodeEnd(context, component, TAG);
     }

	/**
	 * For an XspTable, writes attributes in alphabetical order of property name, including
	 * accesskey, the onblur and onfocus handlers, and tabindex. Each string is skipped when null
	 * or empty, except role, which always gets a value.
	 */
	protected void encodeAllAttributes(FacesContext context, UIComponent component, ResponseWriter writer, String[] attrs) throws IOException {
		if (component instanceof XspTable) {
			XspTable xspComp = (XspTable)component;
			String accesskey = xspComp.getAccesskey();
			if(accesskey!=null && accesskey.length()>0) {
				writer.writeAttribute("accesskey", accesskey, "accesskey"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String align = xspComp.getAlign();
			if(align!=null && align.length()>0) {
				writer.writeAttribute("align", align, "align"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String border = xspComp.getBorder();
			if(border!=null && border.length()>0) {
				writer.writeAttribute("border", border, "border"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String caption = xspComp.getCaption();
			if(caption!=null && caption.length()>0) {
				writer.writeAttribute("caption", caption, "caption"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String captionStyleClass = xspComp.getCaptionStyleClass();
			if(captionStyleClass!=null && captionStyleClass.length()>0) {
				writer.writeAttribute("captionStyleClass", captionStyleClass, "captionStyleClass"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String cellpadding = xspComp.getCellpadding();
			if(cellpadding!=null && cellpadding.length()>0) {
				writer.writeAttribute("cellpadding", cellpadding, "cellpadding"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String cellspacing = xspComp.getCellspacing();
			if(cellspacing!=null && cellspacing.length()>0) {
				writer.writeAttribute("cellspacing", cellspacing, "cellspacing"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String dir = xspComp.getDir();
			if(dir!=null && dir.length()>0) {
				writer.writeAttribute("dir", dir, "dir"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String lang = xspComp.getLang();
			if(lang!=null && lang.length()>0) {
				writer.writeAttribute("lang", lang, "lang"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String onblur = xspComp.getOnblur(); 
			    if (onblur!=null && onblur.length()>0) { 
			    writer.writeAttribute("onblur", onblur, "onblur"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
						
			String onclick = xspComp.getOnclick(); 
			    if (onclick!=null && onclick.length()>0) { 
			    writer.writeAttribute("onclick", onclick, "onclick"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
						
			String ondblclick = xspComp.getOndblclick(); 
			    if (ondblclick!=null && ondblclick.length()>0) { 
			    writer.writeAttribute("ondblclick", ondblclick, "ondblclick"); //$NON-NLS-1$ //$NON-NLS-2$
			} 
						
			String onfocus = xspComp.getOnfocus(); 
			    if (onfocus!=null && onfocus.length()>0) { 
			    writer.writeAttribute("onfocus", onfocus, "onfocus"); //$NON-NLS-1$ //$NON-NLS-2$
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
			// A role of "grid" writes role="grid". A null or "" role falls to the else branch and
			// writes role="presentation", so an XspTable start tag always carries a role attribute
			// from this method.
			String role = xspComp.getRole();
			if(role!=null && role.length()>0) {
				writer.writeAttribute("role", role, "role"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				writer.writeAttribute("role", "presentation", "role"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String style = xspComp.getStyle();
			if(style!=null && style.length()>0) {
				writer.writeAttribute("style", style, "style"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String styleClass = xspComp.getStyleClass();
			if(styleClass!=null && styleClass.length()>0) {
				// Property styleClass is emitted as the HTML class attribute.
				writer.writeAttribute("class", styleClass, "styleClass"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String summary = xspComp.getSummary();
			if(summary!=null && summary.length()>0) {
				writer.writeAttribute("summary", summary, "summary"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String tabindex = xspComp.getTabindex();
			if(tabindex!=null && tabindex.length()>0) {
				writer.writeAttribute("tabindex", tabindex, "tabindex"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String title = xspComp.getTitle();
			if(title!=null && title.length()>0) {
				writer.writeAttribute("title", title, "title"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// width is the last attribute written for an XspTable.
			String width = xspComp.getWidth();
			if(width!=null && width.length()>0) {
				writer.writeAttribute("width", width, "width"); //$NON-NLS-1$ //$NON-NLS-2$
			}
						
		}
		else {
			// Components that are not XspTable go through the superclass encoder with the attrs
			// array.
			super.encodeAllAttributes(context, component, writer, attrs);
		}
	}
	
}
