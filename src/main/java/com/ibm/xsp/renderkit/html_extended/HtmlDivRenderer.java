/*
 * Renders a component as a div element, handing the start and end tags to the inherited
 * encodeBegin and encodeEnd with the tag name and its extra attribute names. For an XspDiv the
 * attributes come from its typed getters in a fixed order. Any other component falls back to the
 * superclass's generic attribute writing, which is given the align and role names. Only
 * encodeBegin rejects null arguments; encodeEnd passes them straight on.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.xsp.component.xp.XspDiv;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class HtmlDivRenderer extends HtmlTagRenderer {

	private static final String TAG = "div";
	/**
	 * These extra attribute names reach the generic writer only for components that are not
	 * XspDiv, because the XspDiv branch writes its attributes itself.
	 */
	private static final String[] ATTRS = { "align", "role" };

	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		if (context == null || component == null) { throw new NullPointerException(); }
		encodeBegin(context, component, TAG, ATTRS);
	}

	public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
		encodeEnd(context, component, TAG);
	}

	@Override
    protected void encodeAllAttributes(FacesContext context, UIComponent component, ResponseWriter writer, String[] attrs) throws IOException {
		// Each value is written only when it is neither null nor empty, so "" produces no
		// attribute at all. The order is align, dir, lang, the mouse and key handlers, role,
		// style, class and title, and styleClass is emitted as class. A new XspDiv attribute must
		// be added here by hand, or it will not be rendered.
		if(component instanceof XspDiv) {
			XspDiv div = (XspDiv)component;
			String align = div.getAlign();
			if(null != align && align.length() > 0) {
				writer.writeAttribute("align", align, "align");
			}
			String dir = div.getDir();
			if(null != dir && dir.length() > 0) {
				writer.writeAttribute("dir", dir, "dir");
			}
			String lang = div.getLang();
			if(null != lang && lang.length() > 0) {
				writer.writeAttribute("lang", lang, "lang");
			}
			String onclick = div.getOnclick();
			if(null != onclick && onclick.length() > 0) {
				writer.writeAttribute("onclick", onclick, "onclick");
			}
			String ondblclick = div.getOndblclick();
			if(null != ondblclick && ondblclick.length() > 0) {
				writer.writeAttribute("ondblclick", ondblclick, "ondblclick");
			}
			String onkeydown = div.getOnkeydown();
			if(null != onkeydown && onkeydown.length() > 0) {
				writer.writeAttribute("onkeydown", onkeydown, "onkeydown");
			}
			String onkeypress = div.getOnkeypress();
			if(null != onkeypress && onkeypress.length() > 0) {
				writer.writeAttribute("onkeypress", onkeypress, "onkeypress");
			}
			String onkeyup = div.getOnkeyup();
			if(null != onkeyup && onkeyup.length() > 0) {
				writer.writeAttribute("onkeyup", onkeyup, "onkeyup");
			}
			String onmousedown = div.getOnmousedown();
			if(null != onmousedown && onmousedown.length() > 0) {
				writer.writeAttribute("onmousedown", onmousedown, "onmousedown");
			}
			String onmousemove = div.getOnmousemove();
			if(null != onmousemove && onmousemove.length() > 0) {
				writer.writeAttribute("onmousemove", onmousemove, "onmousemove");
			}
			String onmouseout = div.getOnmouseout();
			if(null != onmouseout && onmouseout.length() > 0) {
				writer.writeAttribute("onmouseout", onmouseout, "onmouseout");
			}
			String onmouseover = div.getOnmouseover();
			if(null != onmouseover && onmouseover.length() > 0) {
				writer.writeAttribute("onmouseover", onmouseover, "onmouseover");
			}
			String onmouseup = div.getOnmouseup();
			if(null != onmouseup && onmouseup.length() > 0) {
				writer.writeAttribute("onmouseup", onmouseup, "onmouseup");
			}
			String role = div.getRole();
			if(null != role && role.length() > 0) {
				writer.writeAttribute("role", role, "role");
			}
			String style = div.getStyle();
			if(null != style && style.length() > 0) {
				writer.writeAttribute("style", style, "style");
			}
			String styleClass = div.getStyleClass();
			if(null != styleClass && styleClass.length() > 0) {
				writer.writeAttribute("class", styleClass, "styleClass");
			}
			String title = div.getTitle();
			if(null != title && title.length() > 0) {
				writer.writeAttribute("title", title, "title");
			}
		} else {
		    // Non-XspDiv components get their attributes from the superclass, using the attrs
		    // array passed in.
		    super.encodeAllAttributes(context,component,writer,attrs);
		}
    }
}
