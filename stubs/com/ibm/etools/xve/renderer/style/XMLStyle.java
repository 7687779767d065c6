/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

/** The style of an element of a DOM document. */
public interface XMLStyle extends Style {

	StyleOwner getStyleOwner();

	/** Recomputes the style from the element. */
	void update(boolean environmentChanged);

	void dispose();
}
