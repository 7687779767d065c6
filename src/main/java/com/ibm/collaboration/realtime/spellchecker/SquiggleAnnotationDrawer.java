package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.annotate.IAnnotationDrawer;
import com.ibm.collaboration.realtime.annotate.IAnnotationProperties;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws an underline squiggle for an annotated word
 */
public class SquiggleAnnotationDrawer implements IAnnotationDrawer {
	
	// The color of the squiggle
	private final Color color;

	// The width of one squiggle ("wave") above the line
	private static final int SQUIGGLE_WIDTH = 8;

	// The height above the line for one squiggle
	private static final float SQUIGGLE_HEIGHT = 1.5f;
	
	/**
	 * Constructor
	 * @param color The color of the squiggle line
	 */
	public SquiggleAnnotationDrawer(Color color) {
		this.color = color;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.annotate.IAnnotationDrawer#drawAnnotation(com.ibm.collaboration.realtime.annotate.IAnnotationProperties, org.eclipse.swt.graphics.GC, org.eclipse.swt.graphics.Rectangle)
	 */
	public void drawAnnotation(IAnnotationProperties properties,
			GC gc, Rectangle bounds) {
		try {
			// Figure how many waves (8 pixels wide) we need. We won't worry
			// about bounds.width not being divisible by SQUIGGLE_WIDTH yet.
			int waveCount = bounds.width / SQUIGGLE_WIDTH;

			// Add up how many ordinates we need for the squiggle. Count two
			// (x and y) for each point. Four points for each wave plus one
			// point for every two remaining pixels of bounds.width.
			int ordinateCount = (waveCount * SQUIGGLE_WIDTH) + (((bounds.width - (waveCount * SQUIGGLE_WIDTH)) / 2) * 2);
			int[] ordinates = new int[ordinateCount];

			// Bottom (in graphics pixels, it means top) line of the squiggle
			int bottom = bounds.y;

			// Top (in graphics pixels, it means bottom) line of the squiggle
			// round up
			int top = (int)(bottom + SQUIGGLE_HEIGHT + 1.0f);

			// The next ordinate to fill, a value that starts at zero and
			// increments with each wave
			int ordinate = 0;

			// Compute the starting x ordinates and the flat y ordinates.
			int x;
			for(int i = 0; i < waveCount; i++) {
				int index = i * SQUIGGLE_WIDTH;
				ordinates[index] = (bounds.x + (i * SQUIGGLE_WIDTH)); // x 1
				ordinates[index + 1] = top;                        // y 1
				ordinates[index + 2] = ordinates[index] + 2;       // x 2
				ordinates[index + 3] = bottom;                     // y 2
				ordinates[index + 4] = ordinates[index + 2] + 2;   // x3
				ordinates[index + 5] = bottom;                     // y3
				ordinates[index + 6] = ordinates[index + 4] + 2;   // x4
				ordinates[index + 7] = top;                        // y4
				// Remembers where the leftover points start; stays 0 when the width is under 8.
				ordinate = index + 8;
			}

			// Fill in the remaining points. Their y ordinates cycle through
			// the values of one wave.
			int flat[] = { top, bottom, bottom, top };
			for(int j = 0, i = ordinate; i < ordinates.length; i += 2) {
				x = bounds.x;
				// When no full wave was drawn, every leftover point gets x = bounds.x rather than
				// advancing from the previous point.
				if(ordinate > 0) {
					x = ordinates[i - 2] + 2;
				}
				ordinates[i] = x;
				ordinates[i + 1] = flat[j];
				// Cycle through the flat values
				if(j < (flat.length -1 )) {
					j++;
				} else {
					j = 0;
				}
			}
			
			// Draw the whole underline
			gc.setForeground(color);
			gc.drawPolyline(ordinates);
		}
		catch (Throwable e) {
			// do nothing if there is something fishy in all of the morass above
		}
	}

}
