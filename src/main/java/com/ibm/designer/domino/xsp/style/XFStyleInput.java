/*
 * Base for input control styles: each update reads control type, value text, disabled and
 * read-only state from the element, using attribute names the subclass supplies through IXFStyle,
 * and sets bit 1 of the change mask if any of them changed. Subclasses define only how the control
 * type is derived and which attributes to read.
 */
package com.ibm.designer.domino.xsp.style;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.renderer.style.html.HTMLStyleINPUT;

import org.w3c.dom.Element;

/**
 * Base class for all types of input controls.
 *  
 */
public abstract class XFStyleInput extends HTMLStyleINPUT implements IXFStyle {

	protected int doUpdateAttr(boolean environmentChanged) {

		int changeKind = 0;
		Element domElement = getDomElement();
		if (domElement == null)
			return changeKind;

		changeKind |= doUpdateBidi(domElement);
		
		int old_controlType = controlType;
		String old_text = text;
		// The type is derived by the subclass and the text from the value attribute; both are
		// compared with the previous values below.
		controlType = getTypeFromElement(domElement);
		text = getTextFromElement(domElement);

		if (old_controlType != controlType) {
			changeKind |= 1;
		}
		// Null to a value, or one value to another, counts as a change; null to null does not.
		if (old_text == null) {
			if (text != null)
				changeKind |= 1;
		} else if (!old_text.equals(text)) {
			changeKind |= 1;
		}

		boolean old_disabled = disabled;
		disabled = getDisabledFromElement(domElement);
		if (old_disabled != disabled) {
			changeKind |= 1;
		}

		boolean old_readonly = readonly;
		readonly = getReadOnlyFromElement(domElement);
		if (old_readonly != readonly) {
			changeKind |= 1;
		}
		
		return changeKind;
	}

	/**
	 * Returns disabled state
	 * 
	 * @param domElement
	 * @return true, if disabled
	 */
	protected boolean getDisabledFromElement(Element domElement) {
		String value = domElement.getAttribute(getDisabledAttr());
		// Disabled only when the attribute value counts as true for StringUtil.isTrueValue, unlike
		// a plain presence check.
		return StringUtil.isTrueValue(value);
	}

	/**
	 * Returns readonly state
	 * 
	 * @param domElement
	 * @return true, if readonly
	 */
	protected boolean getReadOnlyFromElement(Element domElement) {
		String value = domElement.getAttribute(getReadOnlyAttr());
		return StringUtil.isTrueValue(value);
	}

	protected abstract int getTypeFromElement(Element elem);

	/**
	 * @return value attribute value
	 */
	protected String getTextFromElement(Element domElement) {
		// The text is the value attribute, read through FormModelUtil using the name from
		// getValueAttr.
		return FormModelUtil.getAttribute(domElement, getValueAttr());
	}

	protected String getTextFromElement(int propId) {
		switch (propId) {
		case 200 :
			// Property 200 reads the value attribute directly instead of the text cached by the
			// last update.
			return getTextFromElement(getDomElement());
		}
		return super.getTextFromElement(propId);
	}
}
