package com.ibm.designer.domino.ide.font;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Fonts of the designer by face name, shared for the session.
 */
public class DesignerFontUtil {

	private static final Map<FontData, Font> fonts = new HashMap<FontData, Font>();

	/** The font of a face, height in points and SWT style. */
	public static synchronized Font getFontByFaceName(String face, int height, int style) {
		// FontData is the key, so an equal face, height and style share one Font.
		FontData fd = new FontData(face, height, style);
		Font f = fonts.get(fd);
		// Fonts are not disposed here; a font disposed elsewhere is replaced by a new one.
		if (f == null || f.isDisposed()) {
			f = new Font(Display.getDefault(), fd);
			fonts.put(fd, f);
		}
		return f;
	}
}
