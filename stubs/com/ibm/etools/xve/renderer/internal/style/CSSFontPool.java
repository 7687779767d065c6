/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.internal.style;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;

import com.ibm.etools.xve.renderer.style.CSSFont;

/** The fonts of the design view: the workbench's default font. */
public class CSSFontPool {

	private static final CSSFontPool INSTANCE = new CSSFontPool();

	public static CSSFontPool getInstance() {
		return INSTANCE;
	}

	private final java.util.Map<org.eclipse.swt.graphics.FontData, Font> fonts = new java.util.HashMap<org.eclipse.swt.graphics.FontData, Font>();

	/** A font of a face, style (0 normal, 1 italic), weight (400 normal, 700 bold) and size. */
	public synchronized CSSFont getFont(String face, int style, int weight, com.ibm.etools.xve.renderer.style.Length size) {
		int points = size.getUnit() == com.ibm.etools.xve.renderer.style.Length.POINT ? Math.round(size.getValue()) : Math.max(1, size.getPixelLength() * 3 / 4);
		int swtStyle = (style == 1 ? org.eclipse.swt.SWT.ITALIC : 0) | (weight >= 700 ? org.eclipse.swt.SWT.BOLD : 0);
		final org.eclipse.swt.graphics.FontData fd = new org.eclipse.swt.graphics.FontData(face, points, swtStyle);
		final Font f = fonts.computeIfAbsent(fd, d -> new Font(org.eclipse.swt.widgets.Display.getDefault(), d));
		return new CSSFont() {
			public Font getDefaultSwtFont() {
				return f;
			}
		};
	}

	/** Fonts stay in the pool for the session; releasing one changes nothing. */
	public void releaseFont(CSSFont font) {
	}

	public CSSFont getDefaultFont() {
		return new CSSFont() {
			public Font getDefaultSwtFont() {
				return JFaceResources.getDefaultFont();
			}
		};
	}
}
