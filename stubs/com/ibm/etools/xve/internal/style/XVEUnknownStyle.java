/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.style;

import com.ibm.etools.xve.renderer.style.html.HTMLStyleImpl;

/** Style of a tag the renderer does not know: shown inline with its tag name. */
public class XVEUnknownStyle extends HTMLStyleImpl {

	@Override
	protected String getTextFromElement(int propId) {
		return getDomElement() != null ? getDomElement().getTagName() : null;
	}
}
