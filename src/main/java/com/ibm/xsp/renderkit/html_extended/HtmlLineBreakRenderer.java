/*
 * Renders a component as a br element through the inherited tag helpers. An XspLineBreak writes
 * only its style, class and title, while any other component falls back to the superclass's
 * generic attribute writing with title as the extra name.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.xsp.component.xp.XspLineBreak;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class HtmlLineBreakRenderer extends HtmlTagRenderer {
	
	static final String TAG = "br";
	static final String[] ATTRS = { "title" };

	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		encodeBegin(context, component, TAG, ATTRS);
	}

	public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
		encodeEnd(context, component, TAG);
	}
	
	protected void encodeAllAttributes(FacesContext context, UIComponent component, ResponseWriter writer, String[] attrs) throws IOException {
		// Empty or null values are skipped, and styleClass is emitted as class.
		if(component instanceof XspLineBreak) {
			XspLineBreak xlb = (XspLineBreak)component;
			String style = xlb.getStyle();
			if(null != style && style.length() > 0) {
				writer.writeAttribute("style", style, "style");
			}
			String styleClass = xlb.getStyleClass();
			if(null != styleClass && styleClass.length() > 0) {
				writer.writeAttribute("class", styleClass, "styleClass");
			}
			String title = xlb.getTitle();
			if(null != title && title.length() > 0) {
				writer.writeAttribute("title", title, "title");
			}
		} else {
		    super.encodeAllAttributes(context,component,writer,attrs);
		}
	}
}
