package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Colours by name: those the client's parts cache, then those of the workbench's current theme.
 */
public class ColorCache {

	/** id of the theme whose colours and images follow the "One UI" look */
	private static final String THEME_ONEUI = "com.ibm.collaboration.realtime.theme.ONEUI"; //$NON-NLS-1$

	/**
	 * Created on first use so the display exists by then. getRegistry is synchronized so only one
	 * registry is ever made.
	 */
	private static ColorRegistry registry;

	private ColorCache() {
	}

	private static synchronized ColorRegistry getRegistry() {
		if (registry == null) {
			registry = new ColorRegistry(DisplayLoop.getDisplay());
		}
		return registry;
	}

	/**
	 * Keep a colour under the given name; the colour is disposed with the display.
	 * @return the colour
	 */
	public static Color cacheColor(String name, RGB rgb) {
		getRegistry().put(name, rgb);
		// Read back through the registry so callers share the Color it owns and disposes.
		return getRegistry().get(name);
	}

	/**
	 * @return the colour cached under the name, or null
	 */
	public static Color getCachedColor(String name) {
		return getRegistry().get(name);
	}

	/**
	 * @return the colour cached under the name, else the current theme's colour of that name, else the
	 *         widget background colour
	 */
	public static Color getColor(String name) {
		Color color = getCachedColor(name);
		// The theme is only consulted while the workbench runs; otherwise lookup falls straight to
		// the widget background.
		if (color == null && WorkbenchAdapter.isRunning()) {
			color = WorkbenchAdapter.getInstance().getCurrentTheme().getColorRegistry().get(name);
		}
		return color != null ? color : DisplayLoop.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	}

	/**
	 * @return true when the workbench's current theme is the "One UI" theme
	 */
	public static boolean isOneUITheme() {
		// False whenever the workbench is not running, whatever the theme id.
		return WorkbenchAdapter.isRunning()
				&& THEME_ONEUI.equals(WorkbenchAdapter.getInstance().getCurrentTheme().getId());
	}
}
