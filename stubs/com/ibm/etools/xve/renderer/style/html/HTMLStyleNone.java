/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style.html;

/** Style of an element that is not shown. */
public class HTMLStyleNone extends HTMLStyleImpl {

	@Override
	protected int getDisplayTypeFromElement() {
		return DISPLAY_NONE;
	}
}
