/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

/** A base font of the view: face name and size in points. */
public interface FontAttr {

	String getFace();

	int getPoints();
}
