/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style.html;

import com.ibm.etools.xve.renderer.style.StyleClassProvider;
import com.ibm.etools.xve.renderer.style.StyleOwner;

/** HTML tag names to style classes: div/p block, input form control, others inline. */
public class DefaultHTMLStyleClassProvider implements StyleClassProvider {

	public Class getStyleClass(StyleOwner owner) {
		String n = owner.getElement() != null ? owner.getElement().getLocalName() : null;
		if (n == null) {
			return HTMLStyleImpl.class;
		}
		switch (n.toLowerCase()) {
		case "div": //$NON-NLS-1$
		case "p": //$NON-NLS-1$
		case "table": //$NON-NLS-1$
			return HTMLStyleDIV.class;
		case "input": //$NON-NLS-1$
			return HTMLStyleINPUT.class;
		case "script": //$NON-NLS-1$
		case "style": //$NON-NLS-1$
			return HTMLStyleNone.class;
		default:
			return HTMLStyleImpl.class;
		}
	}
}
