/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

/** Chooses the style class of an element, or null to leave it to the next provider. */
public interface StyleClassProvider {

	Class getStyleClass(StyleOwner owner);
}
