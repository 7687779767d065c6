package com.ibm.commons.swt.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Shared SWT resources made once per description and kept for the life of the display.
 */
public class SimpleRegistry {

    private static final Map<String, Font> fonts = new HashMap<String, Font>();

    public static synchronized Font getFont(FontData fontData) {
        // Keyed by the font data's text form, so equal descriptions share one font.
        String key = fontData.toString();
        Font font = fonts.get(key);
        // A font disposed elsewhere is made again rather than returned.
        if (font == null || font.isDisposed()) {
            font = new Font(Display.getCurrent(), fontData);
            fonts.put(key, font);
        }
        return font;
    }
}
