/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/** Shared colors, counted by reference and disposed when the last user releases them. */
public class ColorPool {

	private static final ColorPool INSTANCE = new ColorPool();

	private static final int[] DEFAULTS = { SWT.COLOR_BLACK, SWT.COLOR_WHITE, SWT.COLOR_BLUE, SWT.COLOR_GRAY, SWT.COLOR_DARK_GRAY,
		SWT.COLOR_RED, SWT.COLOR_DARK_BLUE };

	private final Map<RGB, Color> colors = new HashMap<RGB, Color>();
	private final Map<Color, Integer> refs = new HashMap<Color, Integer>();

	public static ColorPool getInstance() {
		return INSTANCE;
	}

	public synchronized Color getColor(RGB rgb) {
		Color c = colors.get(rgb);
		if (c == null || c.isDisposed()) {
			c = new Color(Display.getDefault(), rgb);
			colors.put(rgb, c);
		}
		refs.merge(c, 1, Integer::sum);
		return c;
	}

	public Color createColor(int r, int g, int b) {
		return getColor(new RGB(r, g, b));
	}

	/**
	 * A color from a CSS value: #rgb, #rrggbb, rgb(r,g,b) or a basic color name; null when it is
	 * none of these. The flag asks for the system color of that name and is not needed here.
	 */
	public Color createColor(String value, boolean system) {
		RGB rgb = parse(value);
		return rgb != null ? getColor(rgb) : null;
	}

	static RGB parse(String v) {
		if (v == null) {
			return null;
		}
		v = v.trim().toLowerCase();
		try {
			if (v.startsWith("#") && v.length() == 4) { //$NON-NLS-1$
				return new RGB(Integer.parseInt(v.substring(1, 2), 16) * 17, Integer.parseInt(v.substring(2, 3), 16) * 17, Integer.parseInt(v.substring(3, 4), 16) * 17);
			}
			if (v.startsWith("#") && v.length() == 7) { //$NON-NLS-1$
				return new RGB(Integer.parseInt(v.substring(1, 3), 16), Integer.parseInt(v.substring(3, 5), 16), Integer.parseInt(v.substring(5, 7), 16));
			}
			if (v.startsWith("rgb(") && v.endsWith(")")) { //$NON-NLS-1$ //$NON-NLS-2$
				String[] p = v.substring(4, v.length() - 1).split(","); //$NON-NLS-1$
				return new RGB(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
			}
		} catch (RuntimeException e) {
			return null;
		}
		String[][] names = { { "black", "000000" }, { "white", "ffffff" }, { "red", "ff0000" }, { "green", "008000" }, { "blue", "0000ff" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			{ "yellow", "ffff00" }, { "gray", "808080" }, { "silver", "c0c0c0" }, { "navy", "000080" }, { "maroon", "800000" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		for (String[] n : names) {
			if (n[0].equals(v)) {
				return parse("#" + n[1]); //$NON-NLS-1$
			}
		}
		return null;
	}

	/** One of the editor's default colors (0 text, 1 background, 2 link, 3 and 4 borders ...). */
	public Color getDefaultColor(int id) {
		return getColor(Display.getDefault().getSystemColor(DEFAULTS[Math.max(0, Math.min(id, DEFAULTS.length - 1))]).getRGB());
	}

	public synchronized void releaseColor(Color color) {
		if (color == null) {
			return;
		}
		Integer n = refs.get(color);
		if (n == null) {
			return;
		}
		if (n > 1) {
			refs.put(color, n - 1);
		} else {
			refs.remove(color);
			colors.values().remove(color);
			color.dispose();
		}
	}
}
