/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor;

import com.ibm.etools.xve.renderer.style.FontAttr;
import com.ibm.etools.xve.renderer.style.RenderOption;

/** View options of a design page: base fonts and the extra borders it draws (all on). */
public class XVEViewOption implements RenderOption {

	/** Size ratios of the seven HTML font sizes to the base font. */
	protected static final double[] FONT_RATIO = { 0.63, 0.82, 1.0, 1.13, 1.5, 2.0, 3.0, 3.0 };

	private static FontAttr font(final String face, final int points) {
		return new FontAttr() {
			public String getFace() {
				return face;
			}

			public int getPoints() {
				return points;
			}
		};
	}

	public FontAttr getBaseFontFixed() {
		return font("Monospace", 10); //$NON-NLS-1$
	}

	public FontAttr getBaseFontPropotional() {
		return font("Sans", 10); //$NON-NLS-1$
	}

	public boolean isExtraBorder(int kind) {
		return true;
	}

	public int getRenderingOption() {
		return 0;
	}
}
