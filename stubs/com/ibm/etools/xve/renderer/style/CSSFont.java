/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

import org.eclipse.swt.graphics.Font;

/** A font as a style gives it. */
public interface CSSFont {

	Font getDefaultSwtFont();
}
