/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style.html;

import org.w3c.dom.Element;

/** Style of a form control: its type, text and disabled / read-only state. */
public class HTMLStyleINPUT extends HTMLStyleImpl {

	protected int controlType;
	protected String text;
	protected boolean disabled;
	protected boolean readonly;

	@Override
	protected int doUpdateAttr(boolean environmentChanged) {
		Element e = getDomElement();
		if (e == null) {
			return 0;
		}
		int oldType = controlType;
		String oldText = text;
		boolean oldDisabled = disabled, oldReadonly = readonly;
		controlType = getTypeFromElement(e);
		text = getTextFromElement(e);
		disabled = getDisabledFromElement(e);
		readonly = getReadOnlyFromElement(e);
		boolean changed = oldType != controlType || (oldText == null ? text != null : !oldText.equals(text)) || oldDisabled != disabled || oldReadonly != readonly;
		return changed ? 1 : 0;
	}

	protected int getTypeFromElement(Element element) {
		return 0;
	}

	protected String getTextFromElement(Element element) {
		return element.getAttribute("value"); //$NON-NLS-1$
	}

	protected boolean getDisabledFromElement(Element element) {
		return element.hasAttribute("disabled"); //$NON-NLS-1$
	}

	protected boolean getReadOnlyFromElement(Element element) {
		return element.hasAttribute("readonly"); //$NON-NLS-1$
	}
}
