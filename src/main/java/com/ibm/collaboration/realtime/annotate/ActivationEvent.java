/*
 * Pairs the activated annotation with the cursor position where it was activated. The annotation
 * is exposed as a public final field, the position through a getter.
 */
package com.ibm.collaboration.realtime.annotate;

import org.eclipse.swt.graphics.Point;

/**
 * An annotation activated at a point of the display.
 */
public class ActivationEvent {

	public final IAnnotationProperties annotation;

	private final Point absoluteCursorPosition;

	public ActivationEvent(IAnnotationProperties annotation, Point absoluteCursorPosition) {
		this.annotation = annotation;
		this.absoluteCursorPosition = absoluteCursorPosition;
	}

	public Point getAbsoluteCursorPosition() {
		return absoluteCursorPosition;
	}
}
