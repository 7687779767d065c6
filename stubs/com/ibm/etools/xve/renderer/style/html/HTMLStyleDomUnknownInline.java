/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style.html;

/** Style of an inline element the renderer does not know. */
public class HTMLStyleDomUnknownInline extends HTMLStyleImpl {

	@Override
	protected int getDisplayTypeFromElement() {
		return DISPLAY_INLINE;
	}
}
