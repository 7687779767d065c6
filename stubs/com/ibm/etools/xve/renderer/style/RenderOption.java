/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

/** What the design view shows beyond the page (extra borders around kinds of elements). */
public interface RenderOption {

	boolean isExtraBorder(int kind);

	int getRenderingOption();
}
