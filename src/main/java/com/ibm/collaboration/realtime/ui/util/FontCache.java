package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.ui.DisplayLoop;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * Fonts by name, as the client's parts cache them; the fonts are disposed with the display.
 */
public class FontCache {

	private static FontRegistry registry;

	private FontCache() {
	}

	private static synchronized FontRegistry getRegistry() {
		if (registry == null) {
			// Created on first use, once the display exists. The synchronized getter keeps it to
			// one registry.
			registry = new FontRegistry(DisplayLoop.getDisplay());
		}
		return registry;
	}

	/**
	 * Keep a font under the given name (a later call for the name replaces it).
	 * @return the font
	 */
	public static Font cacheFont(String name, FontData[] data) {
		// A second call with the same name replaces the data kept for it.
		getRegistry().put(name, data);
		// Returned from the registry so callers share the font it owns and disposes with the
		// display.
		return getRegistry().get(name);
	}

	/**
	 * @return the font cached under the name, else the default font
	 */
	public static Font getCachedFont(String name) {
		return getRegistry().get(name);
	}
}
