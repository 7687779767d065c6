/*
 * Renders a composite control by reading its text and disabled state from attributes whose names
 * the inner control's style supplies, and forwarding each update to that inner style.
 * getControlStyle must return a usable style before any update runs, because doUpdateAttr, update
 * and the text lookup all go through it.
 */
package com.ibm.designer.domino.xsp.style;

import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.ValueUtil;
import com.ibm.etools.xve.renderer.style.html.HTMLStyleImpl;

import org.w3c.dom.Element;

/**
 * Base style for composite controls, delegating to the style of the inner control.
 * 
 * 
 */
public abstract class CompositeStyle extends HTMLStyleImpl {
	/**
	 * Attribute text cached by doUpdateAttr; property 110 shows this cached copy, so it can lag
	 * the DOM until the next update.
	 */
	private String text;
	private boolean disabled;

	public abstract IXFStyle getControlStyle();

	protected int doUpdateAttr(boolean environmentChanged) {
		int changeKind = 0;

		Element domElement = getDomElement();
		if (domElement == null)
			return changeKind;

		changeKind |= doUpdateBidi(domElement);

		String old_text = text;
		// The attribute name comes from the inner style, so one composite class can serve controls
		// that keep their label under different attributes.
		text = FormModelUtil.getAttribute(domElement, getControlStyle()
				.getTextAttr());

		// A change from null to a value, or between values, sets bit 1; null to null sets nothing.
		if (old_text == null) {
			if (text != null)
				changeKind |= 1;
		} else if (!old_text.equals(text)) {
			changeKind |= 1;
		}

		boolean old_disabled = disabled;
		// Disabled means only that the attribute node exists: an attribute present with any value,
		// even "false", counts as disabled.
		disabled =
			getDomElement() != null
				&& getDomElement().getAttributeNode(
					getControlStyle().getDisabledAttr()) != null;
		if (old_disabled != disabled) {
			// Value 3 sets both bit 1 and bit 2 of the change mask.
			changeKind |= 3;
		}

		return changeKind;
	}

	protected String getTextFromElement(int propId) {
		switch (propId) {
		case 110:
			return ValueUtil.createPageEditorDisplayValue(getDomElement(),
				text, false);
		default:
			return super.getTextFromElement(propId);
		}
	}

	public void update(boolean environmentChanged) {
		super.update(environmentChanged);
		// The inner style is updated after this style, so it sees the same environmentChanged
		// flag.
		getControlStyle().update(environmentChanged);
	}

	protected int getUITypeFromElement(int propId) {

		switch (propId) {
		case 191:
			// Property 191 yields 1 when disabled and 12345678 otherwise.
			return disabled ? 1 : 12345678;
		}
		return super.getUITypeFromElement(propId);
	}

	protected void doIgnoreStyle() {
		super.doIgnoreStyle();
	}

}
