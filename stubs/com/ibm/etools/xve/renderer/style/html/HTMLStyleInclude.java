/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style.html;

/** Style of an include of another document. */
public class HTMLStyleInclude extends HTMLStyleImpl {

	@Override
	protected int getDisplayTypeFromElement() {
		return DISPLAY_BLOCK;
	}
}
