/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

public interface XMLStyleFactory {

	XMLStyle createStyle(StyleOwner owner);
}
