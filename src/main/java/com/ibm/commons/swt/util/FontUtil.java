/*
 * Caches one bold copy of each control font per display, builds it from the base font's data with
 * the bold bit added, and disposes the cached fonts when the display is disposed.
 */
package com.ibm.commons.swt.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Derived fonts of controls, made once per base font and display and disposed with the display.
 */
public class FontUtil {

	private static final Map<Display, Map<Font, Font>> BOLD = new HashMap<Display, Map<Font, Font>>();

	/** The control's font in bold. */
	public static synchronized Font getBoldFont(Control control) {
		final Display display = control.getDisplay();
		Map<Font, Font> fonts = BOLD.get(display);
		if (fonts == null) {
			final Map<Font, Font> created = new HashMap<Font, Font>();
			fonts = created;
			BOLD.put(display, fonts);
			// Runs when the display is disposed; it locks the class like getBoldFont does, and
			// removes the map so the display leaves no entry behind.
			display.disposeExec(() -> {
				synchronized (FontUtil.class) {
					for (Font f : created.values()) {
						f.dispose();
					}
					BOLD.remove(display);
				}
			});
		}
		Font base = control.getFont();
		Font bold = fonts.get(base);
		if (bold == null) {
			FontData[] data = base.getFontData();
			// OR-ing in SWT.BOLD keeps the other style bits, such as italic, of each font data.
			for (FontData d : data) {
				d.setStyle(d.getStyle() | SWT.BOLD);
			}
			bold = new Font(display, data);
			fonts.put(base, bold);
		}
		return bold;
	}
}
