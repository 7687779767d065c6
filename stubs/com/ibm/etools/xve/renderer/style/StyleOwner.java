/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

import org.w3c.dom.Element;

/** What a style is computed for: an element shown in the view. */
public interface StyleOwner {

	Element getElement();

	Style getStyle();

	short getNodeType();

	Object getAdapter(Class adapter);
}
