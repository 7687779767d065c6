/*
 * Maps a style to a painter class by its exact runtime class. The two callback styles get
 * XFCallbackPainter, the unknown-tag style gets XFUnknownTagPainter, and anything else, null
 * included, gets null.
 */
package com.ibm.designer.domino.xsp.painter;

import com.ibm.designer.domino.xsp.style.XFStyleCallback;
import com.ibm.designer.domino.xsp.style.XFStyleUnknownCallback;
import com.ibm.designer.domino.xsp.style.XFStyleUnknownTag;
import com.ibm.etools.xve.renderer.painter.PainterClassProvider;
import com.ibm.etools.xve.renderer.style.Style;

/**
 * The Default Painter Class Provider for the XPages callback and unknown tag styles.
 */
public class XFDefaultPainterClassProvider implements PainterClassProvider {	

	/**
	 * @see com.ibm.etools.xve.renderer.painter.PainterClassProvider#getPainterClass(com.ibm.etools.xve.renderer.style.Style)
	 **/
	public Class getPainterClass(Style styleObject) {
		// Comparing getClass with equals matches the exact class only, so a subclass of these
		// styles gets null.
		if (styleObject != null)
		     if (styleObject.getClass().equals(XFStyleCallback.class) || styleObject.getClass().equals(XFStyleUnknownCallback.class))
		         return XFCallbackPainter.class;
		     else if (styleObject.getClass().equals(XFStyleUnknownTag.class))
		         return XFUnknownTagPainter.class;
		
		return null;
	}
}
