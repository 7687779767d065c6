package com.ibm.collaboration.realtime.annotate;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws an annotation below its text; bounds are the strip under the annotated characters.
 */
public interface IAnnotationDrawer {
	/**
	 * Called from the text's paint event with its GC; the bounds are not set as a clip.
	 */
	public void drawAnnotation(IAnnotationProperties properties, GC gc, Rectangle bounds);
}
