/*
 * Base renderer that holds tables of pass-through attribute names and helpers that write each
 * group through the inherited writeAttribute and writeBooleanAttribute. It also resolves the
 * messages for a target id and renders its own children. Subclasses pick the groups they need
 * while encoding.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.renderkit.FacesRenderer;
import com.ibm.xsp.util.FacesUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class HtmlBasicRenderer extends FacesRenderer {
	public final static String[] NO_ATTRS = new String[0];

	public final static String[] HTML_ATTRS = { "dir", "lang", "title", "onclick",
			"ondblclick", "onkeydown", "onkeypress", "onkeyup",
			"onmousedown", "onmousemove", "onmouseout", "onmouseover",
			"onmouseup" };
	
	/**
	 * Each pair maps a component property to the HTML attribute it is written as; for example,
	 * styleClass is written as class.
	 */
	public final static String[][] HTML_STYLE_ATTRS = { { "style", "style" },
		{ "styleClass", "class" } };
	
	public final static String[] BOOLEAN_ATTRS = { "readonly", "disabled" } ;        
	

	public final static String[] FOCUS_ATTRS = { "accesskey", "onblur", "onfocus", "tabindex"};

	protected void encodeHtmlAttributes(ResponseWriter rw, UIComponent component)
			throws IOException {
		encodeHtmlAttributes(rw, component, true);
	}

	/**
	 * Passing false skips style and class so that a caller can write them separately.
	 */
	protected void encodeHtmlAttributes(ResponseWriter rw, UIComponent component, boolean includeStyle)
			throws IOException {

		for (int i = 0; i < HTML_ATTRS.length; i++) {
			writeAttribute(rw, component, HTML_ATTRS[i]);
		}
		if(includeStyle) {
			encodeHtmlStyleAttributes(rw, component);
		}
	}
	
	protected void encodeHtmlStyleAttributes(ResponseWriter rw, UIComponent component)
	throws IOException {
		
		for(int i = 0; i < HTML_STYLE_ATTRS.length; i++) {
			writeAttribute(rw, component, HTML_STYLE_ATTRS[i][0], HTML_STYLE_ATTRS[i][1]);
		}
	}
	
	protected void encodeBooleanAttributes(ResponseWriter rw, UIComponent component)
			throws IOException {
		
		for(int i = 0; i < BOOLEAN_ATTRS.length; i++) {
			writeBooleanAttribute(rw, component, BOOLEAN_ATTRS[i]);
		}
	}
	
	protected void encodeFocusAttributes(ResponseWriter rw, UIComponent component)
			throws IOException {
		
		for(int i = 0; i < FOCUS_ATTRS.length; i++) {
			writeAttribute(rw, component, FOCUS_ATTRS[i]);
		}
	}
	
	/**
	 * A null name returns every message, and an empty name returns only messages with no client
	 * id. Any other name is resolved to a component and its client id's messages are returned. An
	 * id that resolves to nothing gives an empty iterator instead of falling back to all messages.
	 */
	protected Iterator<FacesMessage> getMessages(FacesContext context, String name, UIComponent component) {
		if(null == name) {
			return context.getMessages();
		}
		Iterator<FacesMessage> messages = null;
		String s = name;
		if (s.length() == 0) {
			messages = context.getMessages(null);
		} else {
			UIComponent rep = getFor(context, component, s);
			if (rep == null) {
				// No component for the id: no messages
				return Collections.<FacesMessage>emptyList().iterator();
			}
			
			String forClientId = rep.getClientId(context);
			messages = context.getMessages(forClientId);
		}

		return messages;
	}

	/**
	 * A null or empty id resolves to null without searching.
	 */
	protected UIComponent getFor(FacesContext context, UIComponent component, String s) {
		if (StringUtil.isEmpty(s)) {
			return null;
		} else {
			return FacesUtil.getComponentFor(component, s);
		}
	}

	
	/**
	 * Returning true makes the framework call encodeChildren here instead of encoding the children
	 * itself.
	 */
	public boolean getRendersChildren() {
		return true;
	}
	
	public void encodeChildren(FacesContext context, UIComponent component)
			throws IOException {
		
		if(!(component.isRendered())) {
			return;
		}

		FacesUtil.renderChildren(context, component);
	}
}
